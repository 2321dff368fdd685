/*
 * Stand-in for the recorder device: a small libhidapi.so that hid4java loads through JNA
 * (-Djna.library.path=stubs/hidapi/build) instead of the real hidapi. It is not a USB driver.
 *
 * It shows one recorder (vendor 0x1FC9, product 0x0004) while its state folder exists: the folder
 * named by RCP_DEVICE_DIR, /tmp/rcp-device by default. Removing the folder unplugs it.
 * It answers the commands that the program sends: 0xFC read, 0xFE fill buffer,
 * 0xFD save buffer to an address, 0xFB read the UID. Every reply starts with 0xF0.
 *
 * State files in the folder, plain text:
 *   events.txt   one event a line: type marker YYYY-MM-DD HH:MM:SS token
 *                (type 254 card, 253 date, 252 power, 126 deleted; marker 0 card, 1 start,
 *                2 stop, 3 remote, 4 pause; token 10 hex digits), stored as 16-byte frames
 *                from address 0; the rest of the 1 MiB memory reads 0xFF
 *   card.txt     a tapped card's token; the last-RFID register returns it until the program
 *                writes zeros there, which removes the file
 *   clock.txt    the clock the program saved (written when the time registers are saved)
 *   hardware.txt the hardware version, 02 when absent (01 is the older model)
 * Saving 1 into the wipe register empties events.txt.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <wchar.h>
#include <time.h>
#include <sys/stat.h>

struct hid_device_info {
    char *path;
    unsigned short vendor_id;
    unsigned short product_id;
    wchar_t *serial_number;
    unsigned short release_number;
    wchar_t *manufacturer_string;
    wchar_t *product_string;
    unsigned short usage_page;
    unsigned short usage;
    int interface_number;
    struct hid_device_info *next;
};

typedef struct {
    unsigned char reply[64];
    int pending;
    unsigned char buffer[64];
    int buffer_len;
} hid_device;

#define MEMORY_SIZE 0x100000
#define REGISTERS 0x200000
#define REG_TIME 0x200002
#define REG_WIPE 0x20000A
#define REG_RFID 0x20000B

static unsigned char registers[32];
static const unsigned char uid[16] = {0x52, 0x43, 0x50, 0x30, 0x33, 0x30, 0x33, 0x00,
                                      0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01};

static const char *state_dir(void) {
    const char *dir = getenv("RCP_DEVICE_DIR");
    return dir != NULL && *dir != '\0' ? dir : "/tmp/rcp-device";
}

static int plugged(void) {
    struct stat st;
    return stat(state_dir(), &st) == 0 && S_ISDIR(st.st_mode);
}

static FILE *state_file(const char *name, const char *mode) {
    char path[4096];
    snprintf(path, sizeof path, "%s/%s", state_dir(), name);
    return fopen(path, mode);
}

static void remove_state_file(const char *name) {
    char path[4096];
    snprintf(path, sizeof path, "%s/%s", state_dir(), name);
    remove(path);
}

static int parse_token(const char *text, unsigned char *token) {
    unsigned int b[5];
    if (sscanf(text, "%2x%2x%2x%2x%2x", &b[0], &b[1], &b[2], &b[3], &b[4]) != 5) return 0;
    for (int i = 0; i < 5; i++) token[i] = (unsigned char) b[i];
    return 1;
}

/* Fills frame with the event at index, or leaves it 0xFF when there is none. */
static void event_frame(int index, unsigned char *frame) {
    memset(frame, 0xFF, 16);
    FILE *f = state_file("events.txt", "r");
    if (f == NULL) return;
    char line[256];
    int n = 0;
    while (fgets(line, sizeof line, f) != NULL) {
        int type, marker, year, month, day, hour, minute, second;
        char token[32];
        if (sscanf(line, "%d %d %d-%d-%d %d:%d:%d %31s", &type, &marker, &year, &month, &day,
                   &hour, &minute, &second, token) != 9) continue;
        if (n++ != index) continue;
        memset(frame, 0, 16);
        frame[0] = (unsigned char) type;
        frame[1] = (unsigned char) second;
        frame[2] = (unsigned char) minute;
        frame[3] = (unsigned char) hour;
        frame[4] = (unsigned char) day;
        frame[5] = (unsigned char) month;
        frame[6] = (unsigned char) (year - 2000);
        parse_token(token, frame + 7);
        frame[14] = (unsigned char) marker;
        unsigned char sum = 0xAA;
        for (int i = 0; i < 15; i++) sum += frame[i];
        frame[15] = sum;
        break;
    }
    fclose(f);
}

static void load_registers(void) {
    char text[64] = "";
    unsigned int version = 2;
    FILE *f = state_file("hardware.txt", "r");
    if (f != NULL) {
        if (fgets(text, sizeof text, f) != NULL) sscanf(text, "%x", &version);
        fclose(f);
    }
    registers[0] = (unsigned char) version;
    registers[1] = 0x13;
    memset(registers + 0x0B, 0, 5);
    f = state_file("card.txt", "r");
    if (f != NULL) {
        if (fgets(text, sizeof text, f) != NULL) parse_token(text, registers + 0x0B);
        fclose(f);
    }
}

static void save_buffer(hid_device *dev, unsigned int address) {
    if (address < REGISTERS || address - REGISTERS + dev->buffer_len > sizeof registers) return;
    memcpy(registers + (address - REGISTERS), dev->buffer, dev->buffer_len);
    if (address == REG_TIME && dev->buffer_len >= 6) {
        FILE *f = state_file("clock.txt", "w");
        if (f != NULL) {
            fprintf(f, "%04d-%02d-%02d %02d:%02d:%02d\n", 2000 + registers[7], registers[6],
                    registers[5], registers[4], registers[3], registers[2]);
            fclose(f);
        }
    } else if (address == REG_WIPE && dev->buffer[0] == 1) {
        FILE *f = state_file("events.txt", "w");
        if (f != NULL) fclose(f);
    } else if (address == REG_RFID) {
        static const unsigned char zeros[5];
        if (memcmp(registers + 0x0B, zeros, 5) == 0) remove_state_file("card.txt");
    }
}

int hid_init(void) { return 0; }

int hid_exit(void) { return 0; }

struct hid_device_info *hid_enumerate(unsigned short vendor_id, unsigned short product_id) {
    if (!plugged() || (vendor_id != 0 && vendor_id != 0x1FC9) || (product_id != 0 && product_id != 0x0004))
        return NULL;
    struct hid_device_info *info = calloc(1, sizeof *info);
    info->path = strdup("rcp-stand-in");
    info->vendor_id = 0x1FC9;
    info->product_id = 0x0004;
    info->manufacturer_string = L"Stand-in";
    info->product_string = L"RCP";
    return info;
}

void hid_free_enumeration(struct hid_device_info *devs) {
    while (devs != NULL) {
        struct hid_device_info *next = devs->next;
        free(devs->path);
        free(devs);
        devs = next;
    }
}

hid_device *hid_open_path(const char *path) {
    return plugged() ? calloc(1, sizeof(hid_device)) : NULL;
}

hid_device *hid_open(unsigned short vendor_id, unsigned short product_id, const wchar_t *serial) {
    return vendor_id == 0x1FC9 && product_id == 0x0004 ? hid_open_path(NULL) : NULL;
}

void hid_close(hid_device *dev) { free(dev); }

/* data[0] is the report id; the packet is command, length (payload + 2), payload. */
int hid_write(hid_device *dev, const unsigned char *data, size_t length) {
    if (dev == NULL || !plugged() || length < 3) return -1;
    const unsigned char *packet = data + 1;
    int payload = packet[1] - 2;
    if (payload < 0 || payload > (int) length - 3) return -1;
    const unsigned char *p = packet + 2;
    unsigned int address = payload >= 4 ? (unsigned) p[0] << 24 | p[1] << 16 | p[2] << 8 | p[3] : 0;
    memset(dev->reply, 0, sizeof dev->reply);
    dev->reply[0] = 0xF0;
    switch (packet[0]) {
        case 0xFC: {
            int count = payload >= 5 ? p[4] : 1;
            if (address < MEMORY_SIZE) {
                for (int i = 0; i * 16 < count && i < 2; i++)
                    event_frame((address / 16) + i, dev->reply + 1 + i * 16);
            } else if (address >= REGISTERS && address - REGISTERS + count <= sizeof registers) {
                load_registers();
                memcpy(dev->reply + 1, registers + (address - REGISTERS), count);
            }
            break;
        }
        case 0xFE:
            dev->buffer_len = payload > (int) sizeof dev->buffer ? (int) sizeof dev->buffer : payload;
            memcpy(dev->buffer, p, dev->buffer_len);
            dev->reply[1] = 0xFE;
            break;
        case 0xFD:
            load_registers();
            save_buffer(dev, address);
            dev->reply[1] = 0xFD;
            break;
        case 0xFB:
            memcpy(dev->reply + 1, uid, sizeof uid);
            break;
        default:
            return -1;
    }
    dev->pending = 1;
    return (int) length;
}

/* A reply takes one 2 ms transfer; a recorder unplugged meanwhile fails the read. */
int hid_read_timeout(hid_device *dev, unsigned char *data, size_t length, int milliseconds) {
    if (dev == NULL || !dev->pending) return dev == NULL ? -1 : 0;
    struct timespec transfer = {0, 2000000};
    nanosleep(&transfer, NULL);
    if (!plugged()) return -1;
    size_t n = length < sizeof dev->reply ? length : sizeof dev->reply;
    memcpy(data, dev->reply, n);
    dev->pending = 0;
    return (int) n;
}

int hid_read(hid_device *dev, unsigned char *data, size_t length) {
    return hid_read_timeout(dev, data, length, 0);
}

int hid_set_nonblocking(hid_device *dev, int nonblock) { return 0; }

const wchar_t *hid_error(hid_device *dev) { return NULL; }

static int copy_string(const wchar_t *text, wchar_t *string, size_t maxlen) {
    if (string == NULL || maxlen == 0) return -1;
    wcsncpy(string, text, maxlen);
    string[maxlen - 1] = L'\0';
    return 0;
}

int hid_get_manufacturer_string(hid_device *dev, wchar_t *string, size_t maxlen) {
    return copy_string(L"Stand-in", string, maxlen);
}

int hid_get_product_string(hid_device *dev, wchar_t *string, size_t maxlen) {
    return copy_string(L"RCP", string, maxlen);
}

int hid_get_serial_number_string(hid_device *dev, wchar_t *string, size_t maxlen) {
    return copy_string(L"", string, maxlen);
}

int hid_get_indexed_string(hid_device *dev, int string_index, wchar_t *string, size_t maxlen) {
    return -1;
}

int hid_get_feature_report(hid_device *dev, unsigned char *data, size_t length) { return -1; }

int hid_send_feature_report(hid_device *dev, const unsigned char *data, size_t length) { return -1; }
