/*
 * Stand-in for the game engine (the native libraries vfp, neon and kand that Kernel loads).
 * It is not the engine: each native method of com.calvotor.hodoklr.Kernel only prints its name
 * and arguments on standard output (through Java's System.out, so a run shows them in order
 * with the Java side), and booleans answer false. The build compiles this one file into
 * libkand.so and copies it to libvfp.so and libneon.so.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
	char line[512];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line, sizeof line, fmt, ap);
	va_end(ap);
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jfieldID outId = (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, sys, outId);
	jclass ps = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V");
	jstring text = (*env)->NewStringUTF(env, line);
	(*env)->CallVoidMethod(env, out, println, text);
	(*env)->DeleteLocalRef(env, text);
}

#define K(name) Java_com_calvotor_hodoklr_Kernel_##name

JNIEXPORT void JNICALL K(DrawItEnd)(JNIEnv *env, jobject self) { say(env, "engine: DrawItEnd()"); }
JNIEXPORT void JNICALL K(rungame)(JNIEnv *env, jobject self) { say(env, "engine: rungame()"); }
JNIEXPORT void JNICALL K(alInit)(JNIEnv *env, jobject self) { say(env, "engine: alInit()"); }
JNIEXPORT void JNICALL K(glInit)(JNIEnv *env, jobject self) { say(env, "engine: glInit()"); }
JNIEXPORT void JNICALL K(glRender)(JNIEnv *env, jobject self) { say(env, "engine: glRender()"); }
JNIEXPORT void JNICALL K(backButtonPressed)(JNIEnv *env, jobject self) { say(env, "engine: backButtonPressed()"); }
JNIEXPORT void JNICALL K(menuButtonPressed)(JNIEnv *env, jobject self) { say(env, "engine: menuButtonPressed()"); }
JNIEXPORT void JNICALL K(searchButtonPressed)(JNIEnv *env, jobject self) { say(env, "engine: searchButtonPressed()"); }

JNIEXPORT void JNICALL K(glResize)(JNIEnv *env, jobject self, jint w, jint h, jfloat sx, jfloat sy)
{
	say(env, "engine: glResize(%d,%d,%g,%g)", w, h, sx, sy);
}

JNIEXPORT jboolean JNICALL K(ShaderReload)(JNIEnv *env, jobject self)
{
	say(env, "engine: ShaderReload()");
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL K(TouchEventHandler)(JNIEnv *env, jobject self, jint a, jint b, jint c, jint d)
{
	say(env, "engine: TouchEventHandler(%d,%d,%d,%d)", a, b, c, d);
	return JNI_FALSE;
}

JNIEXPORT void JNICALL K(PadConnectEventHandler)(JNIEnv *env, jobject self, jint idx)
{
	say(env, "engine: PadConnectEventHandler(%d)", idx);
}

JNIEXPORT void JNICALL K(TouchPadEventHandler)(JNIEnv *env, jobject self, jint a, jint b, jint c, jint d,
		jint e, jint f, jint g, jint h)
{
	say(env, "engine: TouchPadEventHandler(%d,%d,%d,%d,%d,%d,%d,%d)", a, b, c, d, e, f, g, h);
}

JNIEXPORT void JNICALL K(DrctPadEventHandler)(JNIEnv *env, jobject self, jfloat x, jfloat y)
{
	say(env, "engine: DrctPadEventHandler(%g,%g)", x, y);
}

JNIEXPORT jboolean JNICALL K(GyroUpdateHandler)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z)
{
	say(env, "engine: GyroUpdateHandler(%g,%g,%g)", x, y, z);
	return JNI_FALSE;
}

JNIEXPORT void JNICALL K(NativeTexCreate)(JNIEnv *env, jobject self, jint idx, jint px, jint py, jint type,
		jint mip, jint ptr)
{
	say(env, "engine: NativeTexCreate(%d,%d,%d,%d,%d,%d)", idx, px, py, type, mip, ptr);
}

JNIEXPORT void JNICALL K(NativeTexFree)(JNIEnv *env, jobject self, jint idx)
{
	say(env, "engine: NativeTexFree(%d)", idx);
}

JNIEXPORT void JNICALL K(NativeVboCreate)(JNIEnv *env, jobject self, jint gf, jint gfg, jint qt, jint ind)
{
	say(env, "engine: NativeVboCreate(%d,%d,%d,%d)", gf, gfg, qt, ind);
}

JNIEXPORT void JNICALL K(NativeTexSubImage)(JNIEnv *env, jobject self, jint tex, jint x, jint y, jint sx,
		jint sy, jint mip, jint ptr)
{
	say(env, "engine: NativeTexSubImage(%d,%d,%d,%d,%d,%d,%d)", tex, x, y, sx, sy, mip, ptr);
}

JNIEXPORT void JNICALL K(ChangeStatusOBBFile)(JNIEnv *env, jobject self, jint status)
{
	say(env, "engine: ChangeStatusOBBFile(%d)", status);
}

JNIEXPORT void JNICALL K(setDownloadProgress)(JNIEnv *env, jobject self, jfloat progress)
{
	say(env, "engine: setDownloadProgress(%g)", progress);
}

JNIEXPORT void JNICALL K(collectHttpError)(JNIEnv *env, jclass cls, jint index)
{
	say(env, "engine: collectHttpError(%d)", index);
}

JNIEXPORT jint JNICALL K(NativePlayhavenStartPurchase)(JNIEnv *env, jobject self, jstring productId)
{
	const char *id = productId ? (*env)->GetStringUTFChars(env, productId, NULL) : NULL;
	say(env, "engine: NativePlayhavenStartPurchase(%s)", id ? id : "null");
	if (id)
		(*env)->ReleaseStringUTFChars(env, productId, id);
	return 0;
}
