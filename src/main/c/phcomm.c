/*
 * phcomm: the phone side of the link to the PS, one UDP socket and one receive thread.
 *
 * The datagrams between phone and PS: byte 0 is the type, bytes 1 to 8 a timestamp
 * (64-bit, big-endian), then the payload.
 * Phone to PS: 0x01 the login, payload "fsid\npassword\nnettype", timestamp 0;
 * 0x07 a frame for the FS; 0x09 a frame for the PS.
 * PS to phone: 0x02 the FS status, one byte; 0x07 a frame from the FS; 0x09 a frame from the PS.
 */
#include <arpa/inet.h>
#include <errno.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

typedef void (*ph_callback)(int type, const unsigned char *data, int len, const char *srcip, int srcport, long long timestamp);

static int sock = -1;
static pthread_t thread;
static struct sockaddr_in ps;
static char phone_ip[64], login[512];
static int route_map_port;
static ph_callback callback;

int ph_send(int type, const unsigned char *data, int len, long long timestamp)
{
	unsigned char datagram[9 + len];
	datagram[0] = type;
	for (int i = 0; i < 8; i++)
		datagram[1 + i] = timestamp >> (56 - 8 * i);
	memcpy(datagram + 9, data, len);
	return sendto(sock, datagram, 9 + len, 0, (struct sockaddr *)&ps, sizeof ps) < 0 ? -1 : 0;
}

static void *receive(void *unused)
{
	unsigned char buf[65536];
	struct sockaddr_in from;
	socklen_t fromlen = sizeof from;
	char ip[INET_ADDRSTRLEN];
	int n;
	while ((n = recvfrom(sock, buf, sizeof buf, 0, (struct sockaddr *)&from, &fromlen)) > 0 || (n < 0 && errno == EINTR)) {
		if (n < 9)
			continue;
		long long timestamp = 0;
		for (int i = 1; i < 9; i++)
			timestamp = timestamp << 8 | buf[i];
		inet_ntop(AF_INET, &from.sin_addr, ip, sizeof ip);
		callback(buf[0], buf + 9, n - 9, ip, ntohs(from.sin_port), timestamp);
		fromlen = sizeof from;
	}
	return NULL;
}

void ph_release(void)
{
	if (sock < 0)
		return;
	shutdown(sock, SHUT_RDWR);
	pthread_join(thread, NULL);
	close(sock);
	sock = -1;
}

/* Opens the socket on phone_ip and the route-map port, starts the receive thread and logs in. */
static int open_link(int nettype)
{
	struct sockaddr_in local = { .sin_family = AF_INET, .sin_port = htons(route_map_port) };
	if (inet_pton(AF_INET, phone_ip, &local.sin_addr) != 1 || (sock = socket(AF_INET, SOCK_DGRAM, 0)) < 0)
		return -1;
	if (bind(sock, (struct sockaddr *)&local, sizeof local) < 0 || pthread_create(&thread, NULL, receive, NULL)) {
		close(sock);
		sock = -1;
		return -1;
	}
	char text[600];
	int len = snprintf(text, sizeof text, "%s%d", login, nettype);
	return ph_send(0x01, (unsigned char *)text, len, 0);
}

int ph_init(const char *psip, int psport, const char *phip, int nettype, const char *fsid, const char *password, ph_callback cb)
{
	ph_release();
	ps.sin_family = AF_INET;
	ps.sin_port = htons(psport);
	if (inet_pton(AF_INET, psip, &ps.sin_addr) != 1)
		return -1;
	snprintf(phone_ip, sizeof phone_ip, "%s", phip);
	snprintf(login, sizeof login, "%s\n%s\n", fsid, password);
	callback = cb;
	return open_link(nettype);
}

int ph_notify_network_changed(const char *ip, int nettype)
{
	ph_release();
	snprintf(phone_ip, sizeof phone_ip, "%s", ip);
	return open_link(nettype);
}

void ph_set_route_map_port(int port)
{
	route_map_port = port;
}
