/*
 * Stand-in for the native game engine (libbedrock and libLostIslands), which cannot be had here.
 * Each native the Java code declares prints one line naming the call and its arguments, and the
 * line is kept so that a test can read what reached the engine.
 */
#ifndef ENGINE_H
#define ENGINE_H

#include <jni.h>

/* Prints one line, as printf formats it, flushes, and keeps it for EngineCalls.take. */
void engine_call(const char *format, ...);

/* Copies a Java string into out, or "null" when there is none. */
void engine_string(JNIEnv *env, jstring string, char *out, size_t size);

#endif
