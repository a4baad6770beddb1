/* Stand-in for the native P2P library p2pJni: sessions are local, the proxy forwards to 127.0.0.1:remotePort. */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>

#define MAX_SESSIONS 16
#define MAX_FDS 32

struct session {
	int used;
	int fds[MAX_FDS]; /* listening and forwarding sockets, shut down on disconnect */
};

/* A forwarded connection: its two sockets are closed by the last of its two pumps to end. */
struct conn {
	int handle, fds[2], refs;
};

struct pump {
	int from, to;
	struct conn *c;
};

struct proxy {
	int handle, listen_fd, remote_port;
};

static struct session sessions[MAX_SESSIONS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static int add_fd(int handle, int fd)
{
	int i, ok = 0;
	pthread_mutex_lock(&lock);
	if (sessions[handle - 1].used) {
		for (i = 0; i < MAX_FDS && !ok; i++) {
			if (sessions[handle - 1].fds[i] < 0) {
				sessions[handle - 1].fds[i] = fd;
				ok = 1;
			}
		}
	}
	pthread_mutex_unlock(&lock);
	return ok;
}

/* Only shuts the sockets down, which ends the threads using them; each thread closes its own, so
   no thread reads, writes or accepts on a number that has been closed and handed out again. */
static void close_session(int handle)
{
	int i;
	pthread_mutex_lock(&lock);
	for (i = 0; i < MAX_FDS && sessions[handle - 1].used; i++) {
		if (sessions[handle - 1].fds[i] >= 0) {
			shutdown(sessions[handle - 1].fds[i], SHUT_RDWR);
			sessions[handle - 1].fds[i] = -1;
		}
	}
	sessions[handle - 1].used = 0;
	pthread_mutex_unlock(&lock);
}

/* Takes fd off its session's list, then closes it. */
static void release_fd(int handle, int fd)
{
	int i;
	pthread_mutex_lock(&lock);
	for (i = 0; i < MAX_FDS; i++) {
		if (sessions[handle - 1].fds[i] == fd)
			sessions[handle - 1].fds[i] = -1;
	}
	pthread_mutex_unlock(&lock);
	close(fd);
}

static void *pump_run(void *arg)
{
	struct pump p = *(struct pump *)arg;
	char buf[4096];
	ssize_t n;
	int last;
	free(arg);
	while ((n = read(p.from, buf, sizeof buf)) > 0) {
		ssize_t off = 0;
		while (off < n) {
			ssize_t w = send(p.to, buf + off, n - off, MSG_NOSIGNAL);
			if (w <= 0)
				goto done;
			off += w;
		}
	}
done:
	shutdown(p.to, SHUT_WR);
	pthread_mutex_lock(&lock);
	last = --p.c->refs == 0;
	pthread_mutex_unlock(&lock);
	if (last) {
		release_fd(p.c->handle, p.c->fds[0]);
		release_fd(p.c->handle, p.c->fds[1]);
		free(p.c);
	}
	return NULL;
}

static void start_pump(int from, int to, struct conn *c)
{
	pthread_t t;
	struct pump *p = malloc(sizeof *p);
	p->from = from;
	p->to = to;
	p->c = c;
	pthread_create(&t, NULL, pump_run, p);
	pthread_detach(t);
}

static void *proxy_run(void *arg)
{
	struct proxy px = *(struct proxy *)arg;
	struct sockaddr_in addr;
	int client, remote;
	struct conn *c;
	free(arg);
	memset(&addr, 0, sizeof addr);
	addr.sin_family = AF_INET;
	addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	addr.sin_port = htons(px.remote_port);
	while ((client = accept(px.listen_fd, NULL, NULL)) >= 0) {
		remote = socket(AF_INET, SOCK_STREAM, 0);
		if (connect(remote, (struct sockaddr *)&addr, sizeof addr) != 0
				|| !add_fd(px.handle, client) || !add_fd(px.handle, remote)) {
			release_fd(px.handle, client);
			release_fd(px.handle, remote);
			continue;
		}
		c = malloc(sizeof *c);
		c->handle = px.handle;
		c->fds[0] = client;
		c->fds[1] = remote;
		c->refs = 2;
		start_pump(client, remote, c);
		start_pump(remote, client, c);
	}
	release_fd(px.handle, px.listen_fd);
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_brimenex_p2p_P2PClient_init(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_brimenex_p2p_P2PClient_uninit(JNIEnv *env, jclass cls)
{
	int i;
	for (i = 1; i <= MAX_SESSIONS; i++)
		close_session(i);
}

JNIEXPORT jint JNICALL Java_com_brimenex_p2p_P2PClient_p2pConnect(JNIEnv *env, jobject thiz,
		jstring server, jint port, jstring user, jstring password, jstring remoteUser)
{
	int i, handle = 0, result;
	jmethodID cb;
	pthread_mutex_lock(&lock);
	for (i = 0; i < MAX_SESSIONS && handle == 0; i++) {
		if (!sessions[i].used) {
			sessions[i].used = 1;
			memset(sessions[i].fds, -1, sizeof sessions[i].fds);
			handle = i + 1;
		}
	}
	pthread_mutex_unlock(&lock);
	/* the relay is reached when its address and port are usable; 0 reports success, as the callers print it */
	result = handle != 0 && server != NULL && (*env)->GetStringUTFLength(env, server) > 0
			&& user != NULL && port > 0 && port < 65536 ? 0 : -1;
	cb = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "onConnectResult", "(I)V");
	(*env)->CallVoidMethod(env, thiz, cb, result);
	if (result != 0 && handle != 0) {
		close_session(handle);
		handle = 0;
	}
	return handle;
}

JNIEXPORT jint JNICALL Java_com_brimenex_p2p_P2PClient_createTcpProxy(JNIEnv *env, jobject thiz,
		jint handle, jint remotePort)
{
	struct sockaddr_in addr;
	socklen_t len = sizeof addr;
	struct proxy *px;
	pthread_t t;
	int fd;
	if (handle < 1 || handle > MAX_SESSIONS || !sessions[handle - 1].used)
		return 0;
	fd = socket(AF_INET, SOCK_STREAM, 0);
	memset(&addr, 0, sizeof addr);
	addr.sin_family = AF_INET;
	addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	addr.sin_port = 0;
	if (bind(fd, (struct sockaddr *)&addr, sizeof addr) != 0 || listen(fd, 8) != 0
			|| getsockname(fd, (struct sockaddr *)&addr, &len) != 0 || !add_fd(handle, fd)) {
		close(fd);
		return 0;
	}
	px = malloc(sizeof *px);
	px->handle = handle;
	px->listen_fd = fd;
	px->remote_port = remotePort;
	pthread_create(&t, NULL, proxy_run, px);
	pthread_detach(t);
	return ntohs(addr.sin_port);
}

JNIEXPORT void JNICALL Java_com_brimenex_p2p_P2PClient_p2pDisconnect(JNIEnv *env, jobject thiz, jint handle)
{
	if (handle >= 1 && handle <= MAX_SESSIONS)
		close_session(handle);
}
