/*
 * Stand-in for the native Bedrock library: the engine's callbacks for Google Play sign-in and
 * friends, in-app purchases, network status and incoming URLs. It does no engine work; it prints
 * and keeps one line per call (see engine.h).
 */
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "engine.h"

static char *calls = NULL;
static size_t callsLength = 0;

void engine_call(const char *format, ...)
{
	char line[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof(line), format, args);
	va_end(args);

	printf("engine: %s\n", line);
	fflush(stdout);

	size_t lineLength = strlen(line);
	calls = realloc(calls, callsLength + lineLength + 2);
	memcpy(calls + callsLength, line, lineLength);
	callsLength += lineLength;
	calls[callsLength++] = '\n';
	calls[callsLength] = '\0';
}

void engine_string(JNIEnv *env, jstring string, char *out, size_t size)
{
	if (string == NULL) {
		snprintf(out, size, "null");
		return;
	}
	const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
	snprintf(out, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, string, chars);
}

/* Read by the tests: the lines kept since the last take, which are then dropped. */
JNIEXPORT jstring JNICALL Java_com_alrono_EngineCalls_take(JNIEnv *env, jclass cls)
{
	jstring taken = (*env)->NewStringUTF(env, calls != NULL ? calls : "");
	callsLength = 0;
	if (calls != NULL)
		calls[0] = '\0';
	return taken;
}

JNIEXPORT void JNICALL Java_com_alrono_bedrock_BedrockWrapper_HandleUrl(JNIEnv *env, jobject wrapper, jstring url)
{
	char urlString[512];
	engine_string(env, url, urlString, sizeof(urlString));
	engine_call("HandleUrl(%s)", urlString);
}

JNIEXPORT void JNICALL Java_com_alrono_bedrock_googleplay_brGooglePlayManager_brGooglePlayNotifyAuthenticateFailed(JNIEnv *env, jclass cls)
{
	engine_call("brGooglePlayNotifyAuthenticateFailed()");
}

JNIEXPORT void JNICALL Java_com_alrono_bedrock_googleplay_brGooglePlayManager_brGooglePlayNotifyAuthenticateSucceeded(JNIEnv *env, jclass cls)
{
	engine_call("brGooglePlayNotifyAuthenticateSucceeded()");
}

JNIEXPORT void JNICALL Java_com_alrono_bedrock_googleplay_brGooglePlayManager_brGooglePlayNotifyGetFriendsFailed(JNIEnv *env, jclass cls)
{
	engine_call("brGooglePlayNotifyGetFriendsFailed()");
}

JNIEXPORT void JNICALL Java_com_alrono_bedrock_googleplay_brGooglePlayManager_brGooglePlayNotifyGetFriendsSucceeded(JNIEnv *env, jclass cls)
{
	engine_call("brGooglePlayNotifyGetFriendsSucceeded()");
}

JNIEXPORT void JNICALL Java_com_alrono_bedrock_iap_brGooglePlayIAPManager_setIAPPurchaseResult(JNIEnv *env, jclass cls, jstring productID, jstring notificationID, jint purchaseResult)
{
	char product[256], notification[256];
	engine_string(env, productID, product, sizeof(product));
	engine_string(env, notificationID, notification, sizeof(notification));
	engine_call("setIAPPurchaseResult(%s, %s, %d)", product, notification, (int) purchaseResult);
}

JNIEXPORT void JNICALL Java_com_alrono_bedrock_iap_brGooglePlayIAPManager_setIAPSkuCount(JNIEnv *env, jclass cls, jint count)
{
	engine_call("setIAPSkuCount(%d)", (int) count);
}

JNIEXPORT void JNICALL Java_com_alrono_bedrock_iap_brGooglePlayIAPManager_setIAPSkuDetails(JNIEnv *env, jclass cls, jstring productID, jstring productType, jstring productPrice, jstring productTitle, jstring productDescription)
{
	char product[256], type[64], price[64], title[256], description[512];
	engine_string(env, productID, product, sizeof(product));
	engine_string(env, productType, type, sizeof(type));
	engine_string(env, productPrice, price, sizeof(price));
	engine_string(env, productTitle, title, sizeof(title));
	engine_string(env, productDescription, description, sizeof(description));
	engine_call("setIAPSkuDetails(%s, %s, %s, %s, %s)", product, type, price, title, description);
}

JNIEXPORT void JNICALL Java_com_alrono_bedrock_utility_brAndroidResources_delegateNetworkConnectionStatusChanged(JNIEnv *env, jclass cls, jint connectionFlags)
{
	engine_call("delegateNetworkConnectionStatusChanged(%d)", (int) connectionFlags);
}
