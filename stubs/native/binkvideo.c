/*
 * Stand-in for the engine's native side of BinkVideo: no video is decoded here. It keeps the
 * asset manager that BinkVideo hands it (as the decoder would, to read its files) and logs it.
 */
#include <jni.h>

static jobject heldAssetManager;

JNIEXPORT void JNICALL
Java_com_brararen_BinkVideo_nativeOnCreate(JNIEnv *env, jobject self, jobject assetManager)
{
	if (heldAssetManager != NULL) {
		(*env)->DeleteGlobalRef(env, heldAssetManager);
	}
	heldAssetManager = assetManager != NULL ? (*env)->NewGlobalRef(env, assetManager) : NULL;

	jclass string = (*env)->FindClass(env, "java/lang/String");
	jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf",
			"(Ljava/lang/Object;)Ljava/lang/String;");
	jstring held = (jstring) (*env)->CallStaticObjectMethod(env, string, valueOf, heldAssetManager);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i",
			"(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "BinkVideo"),
			(*env)->CallObjectMethod(env, (*env)->NewStringUTF(env, "native side holds "),
					(*env)->GetMethodID(env, string, "concat",
							"(Ljava/lang/String;)Ljava/lang/String;"), held));
}
