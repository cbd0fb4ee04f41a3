// Stand-in for the Umeng update SDK: the update description (the program only passes it on).
package com.umeng.update;

public class UpdateResponse {
}
