/*
 * Stand-in for the native game library: IgnitionNativeActivity's callbacks for sign-in and
 * achievements. It does no game work; it prints and keeps one line per call (see engine.h).
 */
#include "engine.h"

JNIEXPORT void JNICALL Java_com_alrono_Ignition_IgnitionNativeActivity_onLoadAchievementsFail(JNIEnv *env, jobject activity, jint responseCode)
{
	engine_call("onLoadAchievementsFail(%d)", (int) responseCode);
}

JNIEXPORT void JNICALL Java_com_alrono_Ignition_IgnitionNativeActivity_onLoadAchievementsSuccess(JNIEnv *env, jobject activity, jobject achievements, jint achievementCount)
{
	engine_call("onLoadAchievementsSuccess(%d)", (int) achievementCount);
}

JNIEXPORT void JNICALL Java_com_alrono_Ignition_IgnitionNativeActivity_onShowAchievementsClosed(JNIEnv *env, jobject activity)
{
	engine_call("onShowAchievementsClosed()");
}

JNIEXPORT void JNICALL Java_com_alrono_Ignition_IgnitionNativeActivity_onAuthenticationSuccess(JNIEnv *env, jobject activity)
{
	engine_call("onAuthenticationSuccess()");
}

JNIEXPORT void JNICALL Java_com_alrono_Ignition_IgnitionNativeActivity_onAuthenticationFail(JNIEnv *env, jobject activity, jint responseCode)
{
	engine_call("onAuthenticationFail(%d)", (int) responseCode);
}
