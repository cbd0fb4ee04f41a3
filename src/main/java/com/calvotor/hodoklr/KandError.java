package com.calvotor.hodoklr;

/**
 * Type of KandActivity.error; the host holds no error state in it yet.
 */
public class KandError {
}
