// The filter engine behind com.pelvavio.lib.Capture: the cartoon look of the live preview, the
// preset thumbnails, the frame style previews and the saved photos.
#include <jni.h>

#include <csetjmp>
#include <cstdio>
#include <cstring>
#include <mutex>
#include <vector>

#include <jpeglib.h>

namespace {

struct Image {
    int width = 0;
    int height = 0;
    std::vector<jint> pixels; // ARGB, as android.graphics.Bitmap takes them

    Image() {}
    Image(int w, int h) : width(w), height(h), pixels((size_t) w * h, (jint) 0xFF000000) {}
};

// The look a FilterPreset names: its filter in assets/presets.json is "cartoon" (flat colours
// with dark outlines), "flat" (flat colours only) or "sketch" (outlines alone on white).
struct Look {
    bool fill = true;
    bool outline = true;
    bool bw = false;
    bool free = true;
    int brightness = 50;
    int contrast = 50;
    int saturation = 50;
};

const int FRAME_STYLES = 4;
const jint frameColors[FRAME_STYLES] = { 0, (jint) 0xFFFFFFFF, (jint) 0xFF000000,
        (jint) 0xFF5C817E };
const jint MARK_COLOR = (jint) 0xFFFF0000;
const int EDGE_THRESHOLD = 32;

std::mutex lock;
jobject assets;
Look look;
bool full;
int frameStyle;
std::vector<unsigned char> jpeg;
bool tilted;
Image sample;

int clamp(int v) {
    return v < 0 ? 0 : v > 255 ? 255 : v;
}

int luma(int r, int g, int b) {
    return (r * 77 + g * 150 + b * 29) >> 8;
}

jint argb(int r, int g, int b) {
    return (jint) (0xFF000000u | (r << 16) | (g << 8) | b);
}

void applyLook(Image& img, const Look& l) {
    int n = img.width * img.height;
    std::vector<int> light(n);
    for (int i = 0; i < n; ++i) {
        jint p = img.pixels[i];
        int rgb[3] = { (p >> 16) & 255, (p >> 8) & 255, p & 255 };
        int grey = luma(rgb[0], rgb[1], rgb[2]);
        for (int k = 0; k < 3; ++k) {
            int v = l.bw ? grey : grey + (rgb[k] - grey) * l.saturation / 50;
            v = (v - 128) * l.contrast / 50 + 128 + (l.brightness - 50) * 255 / 50;
            rgb[k] = clamp(v);
        }
        light[i] = luma(rgb[0], rgb[1], rgb[2]);
        // Four levels a channel: 0, 85, 170, 255.
        img.pixels[i] = l.fill ? argb((rgb[0] >> 6) * 85, (rgb[1] >> 6) * 85, (rgb[2] >> 6) * 85)
                : argb(255, 255, 255);
    }
    if (!l.outline)
        return;
    for (int y = 0; y < img.height; ++y) {
        for (int x = 0; x < img.width; ++x) {
            int i = y * img.width + x;
            int right = x + 1 < img.width ? light[i + 1] : light[i];
            int below = y + 1 < img.height ? light[i + img.width] : light[i];
            int edge = (right > light[i] ? right - light[i] : light[i] - right)
                    + (below > light[i] ? below - light[i] : light[i] - below);
            if (edge > EDGE_THRESHOLD)
                img.pixels[i] = argb(0, 0, 0);
        }
    }
}

void mirrorImage(Image& img) {
    for (int y = 0; y < img.height; ++y) {
        jint* row = &img.pixels[(size_t) y * img.width];
        for (int x = 0; x < img.width / 2; ++x) {
            jint t = row[x];
            row[x] = row[img.width - 1 - x];
            row[img.width - 1 - x] = t;
        }
    }
}

// A quarter turn clockwise.
Image rotated(const Image& img) {
    Image out(img.height, img.width);
    for (int y = 0; y < img.height; ++y)
        for (int x = 0; x < img.width; ++x)
            out.pixels[(size_t) x * out.width + (img.height - 1 - y)] = img.pixels[(size_t) y * img.width + x];
    return out;
}

Image scaled(const Image& img, int w, int h) {
    Image out(w, h);
    for (int y = 0; y < h; ++y)
        for (int x = 0; x < w; ++x)
            out.pixels[(size_t) y * w + x] = img.pixels[(size_t) (y * img.height / h) * img.width
                    + x * img.width / w];
    return out;
}

void fillRect(Image& img, int left, int top, int right, int bottom, jint color) {
    for (int y = top; y < bottom; ++y)
        for (int x = left; x < right; ++x)
            img.pixels[(size_t) y * img.width + x] = color;
}

// A solid border; style 0 has none.
void drawFrame(Image& img, int style) {
    if (style <= 0 || style >= FRAME_STYLES)
        return;
    int w = img.width, h = img.height;
    int t = (w < h ? w : h) / 16 + 1;
    fillRect(img, 0, 0, w, t, frameColors[style]);
    fillRect(img, 0, h - t, w, h, frameColors[style]);
    fillRect(img, 0, 0, t, h, frameColors[style]);
    fillRect(img, w - t, 0, w, h, frameColors[style]);
}

// The free version's mark: a solid square in the lower right corner.
void drawMark(Image& img) {
    int side = (img.width < img.height ? img.width : img.height) / 6;
    int margin = side / 2;
    fillRect(img, img.width - margin - side, img.height - margin - side, img.width - margin,
            img.height - margin, MARK_COLOR);
}

struct JpegError {
    jpeg_error_mgr mgr;
    jmp_buf jump;
};

void onJpegError(j_common_ptr info) {
    longjmp(((JpegError*) info->err)->jump, 1);
}

bool decodeJpeg(const std::vector<unsigned char>& data, Image& img) {
    if (data.empty())
        return false;
    jpeg_decompress_struct info;
    JpegError err;
    info.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = onJpegError;
    if (setjmp(err.jump)) {
        jpeg_destroy_decompress(&info);
        return false;
    }
    jpeg_create_decompress(&info);
    jpeg_mem_src(&info, (unsigned char*) data.data(), data.size());
    jpeg_read_header(&info, TRUE);
    info.out_color_space = JCS_RGB;
    jpeg_start_decompress(&info);
    img = Image(info.output_width, info.output_height);
    JSAMPARRAY row = (*info.mem->alloc_sarray)((j_common_ptr) &info, JPOOL_IMAGE,
            info.output_width * 3, 1);
    while (info.output_scanline < info.output_height) {
        jint* out = &img.pixels[(size_t) info.output_scanline * img.width];
        jpeg_read_scanlines(&info, row, 1);
        for (int x = 0; x < img.width; ++x)
            out[x] = argb(row[0][x * 3], row[0][x * 3 + 1], row[0][x * 3 + 2]);
    }
    jpeg_finish_decompress(&info);
    jpeg_destroy_decompress(&info);
    return true;
}

bool writeJpeg(const Image& img, const char* path) {
    FILE* file = fopen(path, "wb");
    if (file == nullptr)
        return false;
    jpeg_compress_struct info;
    JpegError err;
    info.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = onJpegError;
    if (setjmp(err.jump)) {
        jpeg_destroy_compress(&info);
        fclose(file);
        return false;
    }
    jpeg_create_compress(&info);
    jpeg_stdio_dest(&info, file);
    info.image_width = img.width;
    info.image_height = img.height;
    info.input_components = 3;
    info.in_color_space = JCS_RGB;
    jpeg_set_defaults(&info);
    jpeg_set_quality(&info, 90, TRUE);
    jpeg_start_compress(&info, TRUE);
    JSAMPARRAY row = (*info.mem->alloc_sarray)((j_common_ptr) &info, JPOOL_IMAGE, img.width * 3, 1);
    while (info.next_scanline < info.image_height) {
        const jint* in = &img.pixels[(size_t) info.next_scanline * img.width];
        for (int x = 0; x < img.width; ++x) {
            row[0][x * 3] = (in[x] >> 16) & 255;
            row[0][x * 3 + 1] = (in[x] >> 8) & 255;
            row[0][x * 3 + 2] = in[x] & 255;
        }
        jpeg_write_scanlines(&info, row, 1);
    }
    jpeg_finish_compress(&info);
    jpeg_destroy_compress(&info);
    return fclose(file) == 0;
}

// The sample picture of the thumbnails and frame previews, read through the AssetManager.
bool loadSample(JNIEnv* env, int w, int h) {
    if (assets == nullptr)
        return false;
    jclass managerClass = env->GetObjectClass(assets);
    jstring name = env->NewStringUTF("sample.jpg");
    jobject in = env->CallObjectMethod(assets, env->GetMethodID(managerClass, "open",
            "(Ljava/lang/String;)Ljava/io/InputStream;"), name);
    if (env->ExceptionCheck()) {
        env->ExceptionClear();
        return false;
    }
    jclass streamClass = env->GetObjectClass(in);
    jmethodID read = env->GetMethodID(streamClass, "read", "([B)I");
    jbyteArray chunk = env->NewByteArray(4096);
    std::vector<unsigned char> data;
    jint n;
    while ((n = env->CallIntMethod(in, read, chunk)) > 0) {
        data.resize(data.size() + n);
        env->GetByteArrayRegion(chunk, 0, n, (jbyte*) &data[data.size() - n]);
    }
    env->CallVoidMethod(in, env->GetMethodID(streamClass, "close", "()V"));
    Image img;
    if (!decodeJpeg(data, img))
        return false;
    sample = scaled(img, w, h);
    return true;
}

void toBitmap(JNIEnv* env, const Image& img, jobject bitmap) {
    jintArray array = env->NewIntArray(img.pixels.size());
    env->SetIntArrayRegion(array, 0, img.pixels.size(), img.pixels.data());
    env->CallVoidMethod(bitmap, env->GetMethodID(env->GetObjectClass(bitmap), "setPixels",
            "([IIIIIII)V"), array, 0, img.width, 0, 0, img.width, img.height);
    env->DeleteLocalRef(array);
}

// The sample fitted to the bitmap.
Image fittedSample(JNIEnv* env, jobject bitmap) {
    jclass c = env->GetObjectClass(bitmap);
    int w = env->CallIntMethod(bitmap, env->GetMethodID(c, "getWidth", "()I"));
    int h = env->CallIntMethod(bitmap, env->GetMethodID(c, "getHeight", "()I"));
    return sample.pixels.empty() ? Image(w, h) : scaled(sample, w, h);
}

Look readLook(JNIEnv* env, jobject preset) {
    jclass c = env->GetObjectClass(preset);
    Look l;
    jstring filter = (jstring) env->GetObjectField(preset,
            env->GetFieldID(c, "mFilter", "Ljava/lang/String;"));
    const char* name = env->GetStringUTFChars(filter, nullptr);
    l.fill = strcmp(name, "sketch") != 0;
    l.outline = strcmp(name, "flat") != 0;
    env->ReleaseStringUTFChars(filter, name);
    l.bw = env->GetBooleanField(preset, env->GetFieldID(c, "mBw", "Z"));
    l.free = env->GetBooleanField(preset, env->GetFieldID(c, "mFree", "Z"));
    l.brightness = env->GetIntField(preset, env->GetFieldID(c, "mBrightness", "I"));
    l.contrast = env->GetIntField(preset, env->GetFieldID(c, "mContrast", "I"));
    l.saturation = env->GetIntField(preset, env->GetFieldID(c, "mSaturation", "I"));
    return l;
}

} // namespace

extern "C" {

JNIEXPORT void JNICALL Java_com_pelvavio_lib_Capture_onCreate(JNIEnv* env, jclass, jobject,
        jobject assetManager, jstring) {
    std::lock_guard<std::mutex> guard(lock);
    if (assets != nullptr)
        env->DeleteGlobalRef(assets);
    assets = env->NewGlobalRef(assetManager);
}

JNIEXPORT void JNICALL Java_com_pelvavio_lib_Capture_onPause(JNIEnv*, jclass) {
}

JNIEXPORT void JNICALL Java_com_pelvavio_lib_Capture_onResume(JNIEnv*, jclass) {
}

JNIEXPORT void JNICALL Java_com_pelvavio_lib_Capture_onDestroy(JNIEnv* env, jclass) {
    std::lock_guard<std::mutex> guard(lock);
    if (assets != nullptr)
        env->DeleteGlobalRef(assets);
    assets = nullptr;
    std::vector<unsigned char>().swap(jpeg);
    sample = Image();
}

JNIEXPORT jint JNICALL Java_com_pelvavio_lib_Capture_beginFramePreviews(JNIEnv* env, jclass,
        jint width) {
    std::lock_guard<std::mutex> guard(lock);
    loadSample(env, width, width);
    return FRAME_STYLES;
}

JNIEXPORT void JNICALL Java_com_pelvavio_lib_Capture_getFramePreview(JNIEnv* env, jclass,
        jint style, jobject bitmap) {
    std::lock_guard<std::mutex> guard(lock);
    Image img = fittedSample(env, bitmap);
    applyLook(img, look);
    drawFrame(img, style);
    toBitmap(env, img, bitmap);
}

JNIEXPORT void JNICALL Java_com_pelvavio_lib_Capture_endFramePreviews(JNIEnv*, jclass) {
    std::lock_guard<std::mutex> guard(lock);
    sample = Image();
}

JNIEXPORT void JNICALL Java_com_pelvavio_lib_Capture_beginThumbnails(JNIEnv* env, jclass,
        jint size) {
    std::lock_guard<std::mutex> guard(lock);
    loadSample(env, size, size);
}

JNIEXPORT void JNICALL Java_com_pelvavio_lib_Capture_getThumbnail(JNIEnv* env, jclass,
        jobject preset, jobject bitmap) {
    std::lock_guard<std::mutex> guard(lock);
    Image img = fittedSample(env, bitmap);
    applyLook(img, readLook(env, preset));
    toBitmap(env, img, bitmap);
}

JNIEXPORT void JNICALL Java_com_pelvavio_lib_Capture_endThumbnails(JNIEnv*, jclass) {
    std::lock_guard<std::mutex> guard(lock);
    sample = Image();
}

JNIEXPORT void JNICALL Java_com_pelvavio_lib_Capture_setFrame(JNIEnv*, jclass, jint style) {
    std::lock_guard<std::mutex> guard(lock);
    frameStyle = style;
}

JNIEXPORT void JNICALL Java_com_pelvavio_lib_Capture_setFull(JNIEnv*, jclass, jboolean value) {
    std::lock_guard<std::mutex> guard(lock);
    full = value;
}

JNIEXPORT void JNICALL Java_com_pelvavio_lib_Capture_setJpeg(JNIEnv* env, jclass,
        jbyteArray buf, jboolean tiltedForFocus) {
    std::lock_guard<std::mutex> guard(lock);
    jpeg.resize(env->GetArrayLength(buf));
    env->GetByteArrayRegion(buf, 0, jpeg.size(), (jbyte*) jpeg.data());
    tilted = tiltedForFocus;
}

JNIEXPORT void JNICALL Java_com_pelvavio_lib_Capture_setParams(JNIEnv* env, jclass,
        jobject preset) {
    Look l = readLook(env, preset);
    std::lock_guard<std::mutex> guard(lock);
    look = l;
}

// data is an NV21 frame of width x height; the result goes into the bitmap of the same size.
JNIEXPORT jint JNICALL Java_com_pelvavio_lib_Capture_frame(JNIEnv* env, jclass, jint width,
        jint height, jlong, jbyteArray data, jobject bitmap, jboolean mirrored) {
    std::lock_guard<std::mutex> guard(lock);
    if (env->GetArrayLength(data) < width * height * 3 / 2)
        return -1;
    jbyte* yuv = env->GetByteArrayElements(data, nullptr);
    const unsigned char* y = (const unsigned char*) yuv;
    const unsigned char* vu = y + width * height;
    Image img(width, height);
    for (int row = 0; row < height; ++row) {
        for (int x = 0; x < width; ++x) {
            int l = y[row * width + x];
            const unsigned char* c = vu + (row / 2) * width + (x & ~1);
            int v = c[0] - 128, u = c[1] - 128;
            img.pixels[(size_t) row * width + x] = argb(clamp(l + ((359 * v) >> 8)),
                    clamp(l - ((88 * u + 183 * v) >> 8)), clamp(l + ((454 * u) >> 8)));
        }
    }
    env->ReleaseByteArrayElements(data, yuv, JNI_ABORT);
    applyLook(img, look);
    if (mirrored)
        mirrorImage(img);
    toBitmap(env, img, bitmap);
    return 0;
}

// Returns 0 on success, -1 without a JPEG that decodes, -2 when a file can't be written.
JNIEXPORT jint JNICALL Java_com_pelvavio_lib_Capture_save(JNIEnv* env, jclass, jstring path,
        jboolean mirror, jstring previewPath, jint maxPreviewSize) {
    std::lock_guard<std::mutex> guard(lock);
    Image img;
    if (!decodeJpeg(jpeg, img))
        return -1;
    if (tilted)
        img = rotated(img);
    applyLook(img, look);
    if (mirror)
        mirrorImage(img);
    drawFrame(img, frameStyle);
    if (!full && !look.free)
        drawMark(img);

    const char* fullPath = env->GetStringUTFChars(path, nullptr);
    bool ok = writeJpeg(img, fullPath);
    env->ReleaseStringUTFChars(path, fullPath);

    int longer = img.width > img.height ? img.width : img.height;
    if (longer > maxPreviewSize)
        img = scaled(img, img.width * maxPreviewSize / longer, img.height * maxPreviewSize / longer);
    const char* smallPath = env->GetStringUTFChars(previewPath, nullptr);
    ok = writeJpeg(img, smallPath) && ok;
    env->ReleaseStringUTFChars(previewPath, smallPath);
    return ok ? 0 : -2;
}

} // extern "C"
