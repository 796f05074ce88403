/*
 * Stand-in for the game's native library libcocos2dlua (the cocos2d-x engine and its Lua game, not
 * rebuilt here). It exports the JNI methods that the Java shell declares. The orientation comes from
 * the environment variable COCOS_LANDSCAPE ("1" = landscape, the default; "0" = portrait); the back key
 * and the return from a movie are counted in the system properties cocos2dlua.backKey and
 * cocos2dlua.nativeInit, so the host can see that the game got them.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static int backKeys = 0;
static int movieReturns = 0;

static void report(JNIEnv *env, const char *name, int count) {
	char text[16];
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID set = (*env)->GetStaticMethodID(env, sys, "setProperty",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	snprintf(text, sizeof text, "%d", count);
	(*env)->CallStaticObjectMethod(env, sys, set, (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, text));
}

JNIEXPORT jboolean JNICALL Java_org_cocos2dx_lua_AppActivity_nativeIsDebug(JNIEnv *env, jclass cls) {
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_org_cocos2dx_lua_AppActivity_nativeIsLandScape(JNIEnv *env, jclass cls) {
	const char *v = getenv("COCOS_LANDSCAPE");
	return (v != NULL && strcmp(v, "0") == 0) ? JNI_FALSE : JNI_TRUE;
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_AppActivity_backKeyForAndroid(JNIEnv *env, jclass cls) {
	report(env, "cocos2dlua.backKey", ++backKeys);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_MediaPlayerActivity_nativeInit(JNIEnv *env, jclass cls) {
	report(env, "cocos2dlua.nativeInit", ++movieReturns);
}
