/*
 * Stand-in for the game's native engine (libbestdice), which is not part of this project: no
 * physics and no drawing. It keeps a small table state (the table, the impulse of the last throw,
 * two dice as squares and the pointers that hold them) and answers the Java side from it.
 */
#include <jni.h>

#define FN(cls, name) Java_com_ixdetor_bestdicefree_##cls##_##name
#define MAX_DICE 2
#define MAX_POINTERS 10

static int s_table;
static float s_impulse;
static int s_dice;
static float s_x[MAX_DICE], s_y[MAX_DICE], s_side;
static float s_px[MAX_POINTERS], s_py[MAX_POINTERS];
static int s_held[MAX_POINTERS];
static int s_textures[505];

static int die_at(float x, float y)
{
    for (int i = 0; i < s_dice; i++)
        if (x >= s_x[i] - s_side / 2 && x <= s_x[i] + s_side / 2 && y >= s_y[i] - s_side / 2 && y <= s_y[i] + s_side / 2)
            return i;
    return -1;
}

JNIEXPORT void JNICALL FN(DiceGLSurfaceView, nativeTouchCancel)(JNIEnv *env, jclass cls)
{
    for (int i = 0; i < MAX_POINTERS; i++)
        s_held[i] = -1;
}

JNIEXPORT void JNICALL FN(DiceRenderer, nativeSurfaceCreate)(JNIEnv *env, jclass cls)
{
    s_table = 0;
    s_impulse = 0;
    FN(DiceGLSurfaceView, nativeTouchCancel)(env, cls);
}

JNIEXPORT void JNICALL FN(DiceRenderer, nativeSurfaceResize)(JNIEnv *env, jclass cls, jint w, jint h)
{
    s_dice = MAX_DICE;
    s_side = (w < h ? w : h) / 4.0f;
    for (int i = 0; i < MAX_DICE; i++) {
        s_x[i] = w * (i + 1) / 3.0f;
        s_y[i] = h / 2.0f;
    }
}

JNIEXPORT void JNICALL FN(DiceRenderer, nativeLoadTexture)(JNIEnv *env, jclass cls, jint id, jint gl_name)
{
    s_textures[id] = gl_name;
}

JNIEXPORT jfloat JNICALL FN(DiceRenderer, nativeRender)(JNIEnv *env, jclass cls, jboolean do_step)
{
    if (!do_step)
        return 0;
    float impulse = s_impulse;
    s_impulse = impulse / 2 < 0.01f ? 0 : impulse / 2;
    return impulse;
}

JNIEXPORT void JNICALL FN(DiceGestureListener, nativeSingleTap)(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
    s_impulse = 1;
}

JNIEXPORT void JNICALL FN(DiceGestureListener, nativeDoubleTap)(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
    s_table = (s_table + 1) % 5;
}

JNIEXPORT jint JNICALL FN(DiceGestureListener, nativeGetDie)(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
    return die_at(x, y);
}

JNIEXPORT void JNICALL FN(DiceGLSurfaceView, nativeTouchMove)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y)
{
    s_px[id] = x;
    s_py[id] = y;
    if (s_held[id] >= 0) {
        s_x[s_held[id]] = x;
        s_y[s_held[id]] = y;
    }
}

JNIEXPORT void JNICALL FN(DiceGLSurfaceView, nativeTouchDown)(JNIEnv *env, jclass cls, jint id)
{
    s_held[id] = die_at(s_px[id], s_py[id]);
}

JNIEXPORT void JNICALL FN(DiceGLSurfaceView, nativeTouchUp)(JNIEnv *env, jclass cls, jint id)
{
    s_held[id] = -1;
}

JNIEXPORT jint JNICALL FN(BestDice, nativeGetActiveTable)(JNIEnv *env, jclass cls)
{
    return s_table;
}

JNIEXPORT void JNICALL FN(BestDice, nativeRemoveDie)(JNIEnv *env, jclass cls, jint index)
{
    for (int i = index; i < s_dice - 1; i++) {
        s_x[i] = s_x[i + 1];
        s_y[i] = s_y[i + 1];
    }
    s_dice--;
}
