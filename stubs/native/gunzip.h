/* Shared by the native stand-ins (TestNDK.c, ndk.c): gzip inflation with zlib. */
#include <stdlib.h>
#include <string.h>
#include <zlib.h>

/* Inflates a gzip buffer; NULL when it is not valid gzip. */
static unsigned char *gunzip(const unsigned char *in, int len, int *outLen)
{
    z_stream z;
    int cap = len * 4 + 1024, n = 0, r;
    unsigned char *out = malloc(cap);
    memset(&z, 0, sizeof z);
    if (inflateInit2(&z, 16 + MAX_WBITS) != Z_OK) {
        free(out);
        return NULL;
    }
    z.next_in = (Bytef *) in;
    z.avail_in = len;
    do {
        if (n == cap) {
            cap *= 2;
            out = realloc(out, cap);
        }
        z.next_out = out + n;
        z.avail_out = cap - n;
        r = inflate(&z, Z_NO_FLUSH);
        n = cap - z.avail_out;
    } while (r == Z_OK);
    inflateEnd(&z);
    if (r != Z_STREAM_END) {
        free(out);
        return NULL;
    }
    *outLen = n;
    return out;
}
