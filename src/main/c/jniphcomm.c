/*
 * jniphcomm: the native methods of com.talroto.ndksocket.NDKSocketAPI, handed on to phcomm;
 * every datagram that phcomm receives goes to NDKSocketAPI.WLCallback.
 */
#include <jni.h>

typedef void (*ph_callback)(int type, const unsigned char *data, int len, const char *srcip, int srcport, long long timestamp);
int ph_init(const char *psip, int psport, const char *phip, int nettype, const char *fsid, const char *password, ph_callback cb);
int ph_notify_network_changed(const char *ip, int nettype);
void ph_set_route_map_port(int port);
int ph_send(int type, const unsigned char *data, int len, long long timestamp);
void ph_release(void);

static JavaVM *jvm;
static jobject api;
static jmethodID wlcallback;

static void received(int type, const unsigned char *data, int len, const char *srcip, int srcport, long long timestamp)
{
	JNIEnv *env;
	if ((*jvm)->AttachCurrentThread(jvm, (void **)&env, NULL) != JNI_OK)
		return;
	jbyteArray bytes = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, bytes, 0, len, (const jbyte *)data);
	(*env)->CallIntMethod(env, api, wlcallback, bytes, len, (*env)->NewStringUTF(env, srcip), srcport, type, (jlong)timestamp);
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionDescribe(env);
	(*jvm)->DetachCurrentThread(jvm);
}

JNIEXPORT jint JNICALL Java_com_talroto_ndksocket_NDKSocketAPI_initialie(JNIEnv *env, jobject thiz, jstring psip, jint psport, jstring phip, jint nettype, jstring fsid, jstring password)
{
	(*env)->GetJavaVM(env, &jvm);
	if (!api)
		api = (*env)->NewGlobalRef(env, thiz);
	wlcallback = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "WLCallback", "([BILjava/lang/String;IIJ)I");
	const char *ps = (*env)->GetStringUTFChars(env, psip, NULL), *ph = (*env)->GetStringUTFChars(env, phip, NULL);
	const char *fs = (*env)->GetStringUTFChars(env, fsid, NULL), *pw = (*env)->GetStringUTFChars(env, password, NULL);
	int result = ph_init(ps, psport, ph, nettype, fs, pw, received);
	(*env)->ReleaseStringUTFChars(env, psip, ps);
	(*env)->ReleaseStringUTFChars(env, phip, ph);
	(*env)->ReleaseStringUTFChars(env, fsid, fs);
	(*env)->ReleaseStringUTFChars(env, password, pw);
	return result < 0 ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_talroto_ndksocket_NDKSocketAPI_NotifyNetworkChanged(JNIEnv *env, jobject thiz, jstring ip, jint nettype)
{
	const char *address = (*env)->GetStringUTFChars(env, ip, NULL);
	int result = ph_notify_network_changed(address, nettype);
	(*env)->ReleaseStringUTFChars(env, ip, address);
	return result < 0 ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_talroto_ndksocket_NDKSocketAPI_SetRouteMapPort(JNIEnv *env, jobject thiz, jint port)
{
	ph_set_route_map_port(port);
	return 0;
}

static jint send_frame(JNIEnv *env, int type, jbyteArray msg, jint msglen, jlong timstmp)
{
	unsigned char data[msglen];
	(*env)->GetByteArrayRegion(env, msg, 0, msglen, (jbyte *)data);
	return (*env)->ExceptionCheck(env) || ph_send(type, data, msglen, timstmp) < 0 ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_talroto_ndksocket_NDKSocketAPI_SendPHMsgToFS(JNIEnv *env, jobject thiz, jbyteArray msg, jint msglen, jlong timstmp)
{
	return send_frame(env, 0x07, msg, msglen, timstmp);
}

JNIEXPORT jint JNICALL Java_com_talroto_ndksocket_NDKSocketAPI_SendPHMsgToPS(JNIEnv *env, jobject thiz, jbyteArray msg, jint msglen, jlong timstmp)
{
	return send_frame(env, 0x09, msg, msglen, timstmp);
}

JNIEXPORT void JNICALL Java_com_talroto_ndksocket_NDKSocketAPI_Release(JNIEnv *env, jobject thiz)
{
	ph_release();
}
