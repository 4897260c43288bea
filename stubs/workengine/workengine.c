/*
 * Stand-in for the app's native library WorkEngine (loaded by
 * com.torleto.client.natives.WorkFactory). The real library cannot be had here. This one answers
 * every native method from settings, so that the app reaches the server stand-in on this machine:
 *
 *   init        answers 1
 *   ByGet(n)    the system property "workengine.host.<n>", else "workengine.host", else the
 *               environment variable WORKENGINE_HOST, else "127.0.0.1:8080"
 *   a()         the channel id: the system property "workengine.channel", else the environment
 *               variable WORKENGINE_CHANNEL, else "" (the app then uses its default channel)
 *   the others  the system property "workengine.<method name>" (for instance workengine.BySignater),
 *               else the environment variable WORKENGINE_<METHOD NAME>, else ""
 *
 * It decodes nothing and holds no hidden string.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>

static jstring property(JNIEnv *env, const char *key)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring name = (*env)->NewStringUTF(env, key);
	jstring value = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, name);
	(*env)->DeleteLocalRef(env, name);
	return value;
}

static jstring setting(JNIEnv *env, const char *method, const char *fallback)
{
	char key[128], var[128];
	size_t i;
	snprintf(key, sizeof key, "workengine.%s", method);
	jstring value = property(env, key);
	if (value != NULL)
		return value;
	snprintf(var, sizeof var, "WORKENGINE_%s", method);
	for (i = 0; var[i]; i++)
		var[i] = (char)toupper((unsigned char)var[i]);
	const char *env_value = getenv(var);
	return (*env)->NewStringUTF(env, env_value != NULL ? env_value : fallback);
}

JNIEXPORT jint JNICALL Java_com_torleto_client_natives_WorkFactory_init(JNIEnv *env, jobject self, jobject context)
{
	return 1;
}

JNIEXPORT jstring JNICALL Java_com_torleto_client_natives_WorkFactory_ByGet(JNIEnv *env, jobject self, jint index)
{
	char key[64];
	snprintf(key, sizeof key, "workengine.host.%d", (int)index);
	jstring value = property(env, key);
	if (value != NULL)
		return value;
	return setting(env, "host", "127.0.0.1:8080");
}

JNIEXPORT jstring JNICALL Java_com_torleto_client_natives_WorkFactory_ByUser(JNIEnv *env, jobject self, jstring a, jstring b, jint auth, jint environment)
{
	return setting(env, "ByUser", "");
}

JNIEXPORT jstring JNICALL Java_com_torleto_client_natives_WorkFactory_GetOnly(JNIEnv *env, jobject self, jstring type, jint params)
{
	return setting(env, "GetOnly", "");
}

JNIEXPORT jstring JNICALL Java_com_torleto_client_natives_WorkFactory_ByOnly(JNIEnv *env, jobject self, jstring type, jint params)
{
	return setting(env, "ByOnly", "");
}

JNIEXPORT jstring JNICALL Java_com_torleto_client_natives_WorkFactory_ByClent(JNIEnv *env, jobject self, jstring code, jint index, jint environment)
{
	return setting(env, "ByClent", "");
}

JNIEXPORT jstring JNICALL Java_com_torleto_client_natives_WorkFactory_BySignater(JNIEnv *env, jobject self)
{
	return setting(env, "BySignater", "");
}

JNIEXPORT jstring JNICALL Java_com_torleto_client_natives_WorkFactory_a(JNIEnv *env, jclass type)
{
	return setting(env, "channel", "");
}
