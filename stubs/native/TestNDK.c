/* Plain stand-in for the native map renderer (library "TestNDK", jni.MapJni): reads the .dat map and draws its roads as a BMP. */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include "gunzip.h"

typedef struct {
    int id, level, status, n;
    int *pts;
    const unsigned char *road, *begin, *end;
    int roadLen, beginLen, endLen;
} Sect;

typedef struct {
    int type, n;
    int *pts;
} Line;

typedef struct {
    const unsigned char *p;
    int n, o, bad;
} Rd;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int loaded, width, height, cityId, sizeX, sizeY, level, seg = 1;
static double lng, lat, cx, cy, fit; /* view centre in logic units; metres per pixel at level 3 */
static unsigned char *file; /* inflated map; the section names point into it */
static Sect *sects;
static int nSect;
static Line *lines;
static int nLine;
static unsigned char *pix; /* width x height RGB, top row first */

/* Big-endian readers that set bad instead of reading past the end. */
static int rdByte(Rd *r)
{
    if (r->o + 1 > r->n) {
        r->bad = 1;
        return 0;
    }
    return r->p[r->o++];
}

static int rdInt(Rd *r)
{
    const unsigned char *p = r->p + r->o;
    if (r->o + 4 > r->n) {
        r->bad = 1;
        return 0;
    }
    r->o += 4;
    return (int) ((unsigned) p[0] << 24 | (unsigned) p[1] << 16 | (unsigned) p[2] << 8 | p[3]);
}

static const unsigned char *rdName(Rd *r, int *len)
{
    const unsigned char *s;
    *len = rdByte(r);
    if (r->o + *len > r->n) {
        r->bad = 1;
        *len = 0;
    }
    s = r->p + r->o;
    r->o += *len;
    return s;
}

static int *rdPts(Rd *r, int *n)
{
    int i, *pts;
    *n = rdInt(r);
    if (*n < 0 || *n > (r->n - r->o) / 8) {
        r->bad = 1;
        *n = 0;
    }
    pts = malloc(sizeof(int) * 2 * (*n + 1));
    for (i = 0; i < *n * 2; i++)
        pts[i] = rdInt(r);
    return pts;
}

static void freeMap(void)
{
    int i;
    for (i = 0; i < nSect; i++)
        free(sects[i].pts);
    for (i = 0; i < nLine; i++)
        free(lines[i].pts);
    free(sects);
    free(lines);
    free(file);
    free(pix);
    sects = NULL;
    lines = NULL;
    file = NULL;
    pix = NULL;
    nSect = nLine = 0;
    loaded = 0;
}

/* Road sections (chunk 1). */
static void parseSects(Rd *r)
{
    int i, n = rdInt(r);
    if (n < 0 || n > (r->n - r->o) / 12) {
        r->bad = 1;
        return;
    }
    sects = realloc(sects, sizeof(Sect) * (nSect + n));
    for (i = 0; i < n && !r->bad; i++) {
        Sect *s = &sects[nSect++];
        s->id = rdInt(r);
        s->road = rdName(r, &s->roadLen);
        s->begin = rdName(r, &s->beginLen);
        s->end = rdName(r, &s->endLen);
        s->level = rdByte(r);
        s->status = 0;
        s->pts = rdPts(r, &s->n);
    }
}

/* Roads (chunk 3): groups of {u8 type; int glen; int n x {name; points}}. */
static void parseLines(Rd *r)
{
    int g, i, groups = rdInt(r);
    if (groups < 0 || groups > (r->n - r->o) / 5) {
        r->bad = 1;
        return;
    }
    for (g = 0; g < groups && !r->bad; g++) {
        int type = rdByte(r), glen = rdInt(r), n, len;
        Rd sub = { r->p + r->o, glen, 0, 0 };
        if (glen < 0 || glen > r->n - r->o) {
            r->bad = 1;
            return;
        }
        n = rdInt(&sub);
        if (n < 0 || n > glen / 5) {
            r->bad = 1;
            return;
        }
        lines = realloc(lines, sizeof(Line) * (nLine + n));
        for (i = 0; i < n && !sub.bad; i++) {
            Line *l = &lines[nLine++];
            rdName(&sub, &len);
            l->type = type;
            l->pts = rdPts(&sub, &l->n);
        }
        r->bad |= sub.bad;
        r->o += glen;
    }
}

static int parseMap(const unsigned char *gz, int gzLen)
{
    char text[64];
    const unsigned char *s;
    int len, chunks, i, fileLen;
    Rd r;
    file = gunzip(gz, gzLen, &fileLen);
    if (file == NULL)
        return -1;
    r.p = file;
    r.n = fileLen;
    r.o = 0;
    r.bad = 0;
    rdName(&r, &len); /* map name */
    rdInt(&r);
    rdInt(&r);
    s = rdName(&r, &len);
    memcpy(text, s, len < 63 ? len : 63);
    text[len < 63 ? len : 63] = 0;
    lng = strtod(text, NULL);
    s = rdName(&r, &len);
    memcpy(text, s, len < 63 ? len : 63);
    text[len < 63 ? len : 63] = 0;
    lat = strtod(text, NULL);
    sizeX = rdInt(&r);
    sizeY = rdInt(&r);
    chunks = rdInt(&r);
    for (i = 0; i < chunks && !r.bad && r.o < r.n; i++) {
        int type = rdByte(&r);
        int clen = rdInt(&r);
        Rd c = { r.p + r.o, clen, 0, 0 };
        if (clen < 0 || clen > r.n - r.o)
            return -1;
        if (type == 1)
            parseSects(&c);
        else if (type == 3)
            parseLines(&c);
        if (c.bad)
            return -1;
        r.o += clen;
    }
    return r.bad ? -1 : 0;
}

static double mpp(void)
{
    return fit * pow(2, 3 - level);
}

static double left(void)
{
    return cx - width / 2.0 * mpp();
}

static double top(void)
{
    return cy + height / 2.0 * mpp();
}

static void clampView(void)
{
    if (level < 0)
        level = 0;
    if (level > 8)
        level = 8;
    cx = cx < 0 ? 0 : cx > sizeX ? sizeX : cx;
    cy = cy < 0 ? 0 : cy > sizeY ? sizeY : cy;
}

/* Point i of pts in pixels. */
static void toPixel(const int *pts, int i, double *x, double *y)
{
    *x = (pts[i * 2] - left()) / mpp();
    *y = (top() - pts[i * 2 + 1]) / mpp();
}

static void dot(int x, int y, int r, int rgb)
{
    int i, j;
    for (j = -r; j <= r; j++) {
        for (i = -r; i <= r; i++) {
            unsigned char *p;
            if (i * i + j * j > r * r + r || x + i < 0 || y + j < 0 || x + i >= width || y + j >= height)
                continue;
            p = pix + ((y + j) * width + x + i) * 3;
            p[0] = rgb >> 16;
            p[1] = rgb >> 8;
            p[2] = rgb;
        }
    }
}

/* A polyline of the given half-width; dash > 0 paints only every other dash pixels. */
static void polyline(const int *pts, int n, int r, int rgb, int dash)
{
    int i, k;
    for (i = 0; i + 1 < n; i++) {
        double x0, y0, x1, y1, len;
        toPixel(pts, i, &x0, &y0);
        toPixel(pts, i + 1, &x1, &y1);
        if ((x0 < -r && x1 < -r) || (y0 < -r && y1 < -r) || (x0 > width + r && x1 > width + r) || (y0 > height + r && y1 > height + r))
            continue;
        len = hypot(x1 - x0, y1 - y0);
        if (len > 100000)
            continue;
        for (k = 0; k <= (int) len; k++) {
            double t = len > 0 ? k / len : 0;
            if (dash > 0 && (k / dash) % 2)
                continue;
            dot((int) lround(x0 + (x1 - x0) * t), (int) lround(y0 + (y1 - y0) * t), r, rgb);
        }
    }
}

static int sectColor(const Sect *s)
{
    static const int colors[] = { 0xDE0000, 0xE5BE18, 0x76C217, 0x818181 };
    if (seg && s->status >= 1 && s->status <= 4)
        return colors[s->status - 1];
    return 0x7FA3CC;
}

static void draw(void)
{
    int i, pass;
    for (i = 0; i < width * height * 3; i += 3) {
        pix[i] = 0xF2;
        pix[i + 1] = 0xEF;
        pix[i + 2] = 0xE9;
    }
    /* Roads: grey outlines, then white fills; railways (type 9) dashed grey and white. */
    for (pass = 0; pass < 3; pass++) {
        for (i = 0; i < nLine; i++) {
            if (lines[i].type != 9 && pass < 2)
                polyline(lines[i].pts, lines[i].n, 3 - pass, pass ? 0xFFFFFF : 0xBEBEBE, 0);
            else if (lines[i].type == 9 && pass == 2) {
                polyline(lines[i].pts, lines[i].n, 2, 0x707070, 0);
                polyline(lines[i].pts, lines[i].n, 0, 0xFFFFFF, 8);
            }
        }
    }
    /* Outlines first, then fills: minor sections below, levels 0 and 1 on top. */
    for (pass = 0; pass < 3; pass++) {
        for (i = 0; i < nSect; i++) {
            int r = sects[i].level < 2 ? 3 : 2;
            if (pass == 0)
                polyline(sects[i].pts, sects[i].n, r + 1, 0x6E6E6E, 0);
            else if ((sects[i].level < 2) == (pass == 2))
                polyline(sects[i].pts, sects[i].n, r, sectColor(&sects[i]), 0);
        }
    }
}

/* width x height 24-bit BMP, rows bottom-up. */
static jbyteArray bmp(JNIEnv *env)
{
    int row = (width * 3 + 3) & ~3, size = 54 + row * height, x, y;
    unsigned char *b = calloc(size, 1), *h = b;
    jbyteArray out;
    int fields[] = { size, 0, 54, 40, width, height };
    h[0] = 'B';
    h[1] = 'M';
    for (x = 0; x < 6; x++) {
        unsigned v = fields[x];
        h[2 + x * 4] = v;
        h[3 + x * 4] = v >> 8;
        h[4 + x * 4] = v >> 16;
        h[5 + x * 4] = v >> 24;
    }
    h[26] = 1;  /* planes */
    h[28] = 24; /* bits per pixel */
    for (y = 0; y < height; y++) {
        unsigned char *src = pix + y * width * 3, *dst = b + 54 + (height - 1 - y) * row;
        for (x = 0; x < width; x++) {
            dst[x * 3] = src[x * 3 + 2];
            dst[x * 3 + 1] = src[x * 3 + 1];
            dst[x * 3 + 2] = src[x * 3];
        }
    }
    out = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, out, 0, size, (jbyte *) b);
    free(b);
    return out;
}

/* Called as (fileBytes, null, fileBytes.length, W, H, cityId, 1): width comes in h, height in threadNum. */
JNIEXPORT jint JNICALL Java_com_ralvovio_driverbook_jni_MapJni_initMap(JNIEnv *env, jobject obj, jbyteArray data,
        jbyteArray par, jint w, jint h, jint threadNum, jint stritchType, jint maxZ)
{
    int len, ok;
    jbyte *bytes;
    if (data == NULL || h <= 0 || threadNum <= 0 || h > 8192 || threadNum > 8192)
        return -1;
    pthread_mutex_lock(&lock);
    freeMap();
    len = (*env)->GetArrayLength(env, data);
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    ok = parseMap((unsigned char *) bytes, len) == 0 && sizeX > 0 && sizeY > 0;
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    if (!ok) {
        freeMap();
    } else {
        width = h;
        height = threadNum;
        cityId = stritchType;
        /* Level 3 shows the whole map with a small margin; each level halves the metres per pixel. */
        fit = fmax((double) sizeX / width, (double) sizeY / height) * 1.1;
        level = 0;
        cx = sizeX / 2.0;
        cy = sizeY / 2.0;
        pix = malloc(width * height * 3);
        loaded = 1;
    }
    pthread_mutex_unlock(&lock);
    return ok ? 0 : -1;
}

/* Road-status data: gzip of int count, count x {int sectId; u8 pro; u8 con}. */
JNIEXPORT jint JNICALL Java_com_ralvovio_driverbook_jni_MapJni_refresh(JNIEnv *env, jobject obj, jbyteArray img)
{
    int len, n = -1, i, j, outLen;
    jbyte *bytes;
    unsigned char *d;
    if (img == NULL)
        return -1;
    len = (*env)->GetArrayLength(env, img);
    bytes = (*env)->GetByteArrayElements(env, img, NULL);
    d = gunzip((unsigned char *) bytes, len, &outLen);
    (*env)->ReleaseByteArrayElements(env, img, bytes, JNI_ABORT);
    pthread_mutex_lock(&lock);
    if (d != NULL && outLen >= 4 && loaded) {
        Rd r = { d, outLen, 0, 0 };
        n = rdInt(&r);
        if (n < 0 || n > (outLen - 4) / 6)
            n = (outLen - 4) / 6;
        for (i = 0; i < nSect; i++) {
            sects[i].status = 0;
            for (j = 0; j < n; j++) {
                const unsigned char *rec = d + 4 + j * 6;
                int id = (int) ((unsigned) rec[0] << 24 | rec[1] << 16 | rec[2] << 8 | rec[3]);
                if (sects[i].id >= 10000 && id == sects[i].id - 10000)
                    sects[i].status = rec[5];
                else if (sects[i].id < 10000 && id == sects[i].id)
                    sects[i].status = rec[4];
            }
        }
    }
    pthread_mutex_unlock(&lock);
    free(d);
    return n;
}

JNIEXPORT void JNICALL Java_com_ralvovio_driverbook_jni_MapJni_releaseMap(JNIEnv *env, jobject obj)
{
    pthread_mutex_lock(&lock);
    freeMap();
    pthread_mutex_unlock(&lock);
}

/* The map point under from ends under to. */
JNIEXPORT void JNICALL Java_com_ralvovio_driverbook_jni_MapJni_move(JNIEnv *env, jobject obj, jintArray from, jintArray to)
{
    jint a[2], b[2];
    if (from == NULL || to == NULL || (*env)->GetArrayLength(env, from) < 2 || (*env)->GetArrayLength(env, to) < 2)
        return;
    (*env)->GetIntArrayRegion(env, from, 0, 2, a);
    (*env)->GetIntArrayRegion(env, to, 0, 2, b);
    pthread_mutex_lock(&lock);
    if (loaded) {
        cx -= (b[0] - a[0]) * mpp();
        cy += (b[1] - a[1]) * mpp();
        clampView();
    }
    pthread_mutex_unlock(&lock);
}

static void zoom(int steps)
{
    pthread_mutex_lock(&lock);
    if (loaded) {
        level += steps;
        clampView();
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_ralvovio_driverbook_jni_MapJni_zoomInScale(JNIEnv *env, jobject obj, jint scale)
{
    zoom(scale);
}

JNIEXPORT void JNICALL Java_com_ralvovio_driverbook_jni_MapJni_zoomIn(JNIEnv *env, jobject obj)
{
    zoom(1);
}

JNIEXPORT void JNICALL Java_com_ralvovio_driverbook_jni_MapJni_zoomOut(JNIEnv *env, jobject obj)
{
    zoom(-1);
}

/* The shown area as a BMP, or null when no map is loaded. */
JNIEXPORT jbyteArray JNICALL Java_com_ralvovio_driverbook_jni_MapJni_getImage(JNIEnv *env, jobject obj)
{
    jbyteArray out = NULL;
    pthread_mutex_lock(&lock);
    if (loaded) {
        draw();
        out = bmp(env);
    }
    pthread_mutex_unlock(&lock);
    return out;
}

/* int segId (-1 none), int status, GBK "road\nbegin->end" of the section nearest pixel (x, y). */
JNIEXPORT jbyteArray JNICALL Java_com_ralvovio_driverbook_jni_MapJni_getTakerPar(JNIEnv *env, jobject obj, jint x, jint y)
{
    unsigned char b[8 + 3 * 256 + 3];
    int i, k, best = -1, len = 8, id = -1, status = 0;
    double bestDist = 12;
    jbyteArray out;
    pthread_mutex_lock(&lock);
    for (i = 0; loaded && i < nSect; i++) {
        for (k = 0; k + 1 < sects[i].n; k++) {
            double x0, y0, x1, y1, dx, dy, t, d;
            toPixel(sects[i].pts, k, &x0, &y0);
            toPixel(sects[i].pts, k + 1, &x1, &y1);
            dx = x1 - x0;
            dy = y1 - y0;
            t = dx * dx + dy * dy > 0 ? ((x - x0) * dx + (y - y0) * dy) / (dx * dx + dy * dy) : 0;
            t = t < 0 ? 0 : t > 1 ? 1 : t;
            d = hypot(x0 + t * dx - x, y0 + t * dy - y);
            if (d <= bestDist) {
                bestDist = d;
                best = i;
            }
        }
    }
    if (best >= 0) {
        Sect *s = &sects[best];
        id = s->id;
        status = s->status ? s->status : 4;
        memcpy(b + len, s->road, s->roadLen);
        len += s->roadLen;
        b[len++] = '\n';
        memcpy(b + len, s->begin, s->beginLen);
        len += s->beginLen;
        b[len++] = '-';
        b[len++] = '>';
        memcpy(b + len, s->end, s->endLen);
        len += s->endLen;
    }
    pthread_mutex_unlock(&lock);
    for (i = 0; i < 4; i++) {
        b[i] = (unsigned) id >> (24 - i * 8);
        b[4 + i] = (unsigned) status >> (24 - i * 8);
    }
    out = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, out, 0, len, (jbyte *) b);
    return out;
}

/* [0..3] shown area left, top, right, bottom (logic); [4..7] client rect (pixels); [8], [9] origin lng, lat;
   [10] scale level; [11] metres per pixel; [12] city id; [13], [14] map size. */
JNIEXPORT jdoubleArray JNICALL Java_com_ralvovio_driverbook_jni_MapJni_getMapPar(JNIEnv *env, jobject obj)
{
    double p[15];
    jdoubleArray out;
    memset(p, 0, sizeof p);
    pthread_mutex_lock(&lock);
    if (loaded) {
        p[0] = left();
        p[1] = top();
        p[2] = left() + width * mpp();
        p[3] = top() - height * mpp();
        p[6] = width;
        p[7] = height;
        p[8] = lng;
        p[9] = lat;
        p[10] = level;
        p[11] = mpp();
        p[12] = cityId;
        p[13] = sizeX;
        p[14] = sizeY;
    }
    pthread_mutex_unlock(&lock);
    out = (*env)->NewDoubleArray(env, 15);
    (*env)->SetDoubleArrayRegion(env, out, 0, 15, p);
    return out;
}

JNIEXPORT void JNICALL Java_com_ralvovio_driverbook_jni_MapJni_setSeg(JNIEnv *env, jobject obj, jint id)
{
    pthread_mutex_lock(&lock);
    seg = id != 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_ralvovio_driverbook_jni_MapJni_getSeg(JNIEnv *env, jobject obj)
{
    int s;
    pthread_mutex_lock(&lock);
    s = seg;
    pthread_mutex_unlock(&lock);
    return s;
}
