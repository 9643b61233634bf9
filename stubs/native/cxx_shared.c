/*
 * Stand-in for the shared C++ runtime library (libc++_shared), not the real one: an empty library
 * so that System.loadLibrary("c++_shared") succeeds. The other stand-ins are plain C and need none
 * of it.
 */
typedef int standin_empty_library;
