/*
 * Collects a snapshot of the Android device (build properties, OS version values, the attributes
 * of every sensor, and screen size and density) and bundles it with a terminal configuration into
 * a MetaData object. init stores a Context and a SensorManager in static fields and derives the
 * debug flag from the config. generate then reads those fields, builds one SensorMetaData per
 * sensor plus a Build, a Version and a ScreenData, and wraps them in AndroidData. The static
 * context, sensorManager and iShowDebug fields are shared by every nested class, so init has to
 * run before generate can return real device data. Each property read sits in its own try block,
 * so a failing getter leaves only that value at its default of null or 0 and does not abort the
 * whole snapshot.
 */
package com.brirodex.mobile.sdk.utils;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.brirodex.mobile.sdk.storage.BrirodexConfig;

import java.util.List;

public class MetaDataUtils {
    /**
     * Set only through init in the shown code. While it is null, generate returns a MetaData with
     * no device data and getScreenData returns null.
     */
    public static Context context;
    /**
     * Shared by the outer class and all nested classes, so every log line from this snapshot code
     * goes through this one logger.
     */
    public static Logger LOG = new Logger(MetaDataUtils.class);

    /**
     * Gates error logging in getScreenData's catch and in every per-property catch of
     * SensorMetaData, Build and Version. The null-check warnings in generate and getScreenData are
     * logged regardless of this flag.
     */
    public static boolean iShowDebug = false;
    /**
     * Source of the sensor list in generate. A null value sends generate down its fallback path
     * even when context is set.
     */
    public static SensorManager sensorManager;

    /**
     * Generates a meta-data object.
     *
     * @param config {@link BrirodexConfig} represents the terminal configuration data
     * @return {@link MetaData} object
     */
    public static synchronized MetaData generate(final BrirodexConfig config) {
        // should be called once init
        if (context == null || config == null || sensorManager == null) {
            // The fallback still carries the given config, which may itself be null, but leaves
            // android and detection null, so consumers must cope with those null fields.
            LOG.w("Generate", "Must call 'MetaDataUtils.init()' once before anything else! (unless this's a mock)");
            return new MetaData(config, null, null);
        }
        try {
            // TYPE_ALL asks for every sensor on the device. An empty list yields a zero-length
            // array rather than null.
            final List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
            final SensorMetaData[] arr = new SensorMetaData[sensors.size()];
            for (int i = 0; i < sensors.size(); i++) {
                // SensorMetaData swallows its own getter failures, so one bad sensor yields an
                // entry with default values instead of failing the whole loop.
                arr[i] = new SensorMetaData(sensors.get(i));
            }
            // Build and Version are constructed first, then getScreenData runs. Any exception that
            // escapes here or from the sensor query lands in the catch below.
            return new MetaData(config,
                    new AndroidData(new Build(), new Version(), arr, getScreenData()),
                    new Detection());
        } catch (Exception ex) {
            LOG.e("generate", ex);
            // generate therefore has three outcomes: a full MetaData, a MetaData with null android
            // and detection fields when not initialised, or null after an unexpected exception.
            return null;
        }
    }

    /**
     * Returns null when the context, WindowManager or default Display is missing, an all-zero
     * ScreenData when reading the display throws, and otherwise the pixel size and per-axis DPI.
     * It is not synchronized, unlike generate and init.
     */
    public static ScreenData getScreenData() {
        if (context == null) {
            LOG.w("getScreenData", "Warning Context is null");
            return null;
        }
        try {
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Starts at 0,0. Both version branches below overwrite x and y before the value is
            // used.
            final Point realSize = new Point(0, 0);

            if (wm == null) {
                LOG.w("getScreenData", "Warning WindowManager is null");
                return null;
            }

            final Display display = wm.getDefaultDisplay();

            if (display == null) {
                LOG.w("getScreenData", "Warning Display is null");
                return null;
            }

            // From API 17, getRealSize reports the full physical display including system
            // decoration areas. Older versions fall back to getWidth and getHeight, which can
            // report a smaller usable area, so the same device may give different heights
            // depending on its OS version.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(realSize);
            } else {
                realSize.x = display.getWidth();
                realSize.y = display.getHeight();
            }

            final DisplayMetrics metrics = new DisplayMetrics();
            // Only xdpi and ydpi are taken from these metrics. They are the physical pixels per
            // inch along each axis, while width and height come from realSize above.
            display.getMetrics(metrics);

            return new ScreenData(realSize.x, realSize.y, metrics.xdpi, metrics.ydpi);
        } catch (Exception ex) {
            if (iShowDebug) {
                LOG.e("getScreenData", ex);
            }
            // Zeros rather than null here: a caller sees null only for a missing context, service
            // or display, and an all-zero result for a failure while reading.
            return new ScreenData(0, 0, 0, 0);
        }
    }

    /**
     * Initialize the mechanism, should be called before generate method can be used.
     *
     * @param context       {@link Context} Android application context
     * @param sensorManager {@link SensorManager} Android sensor manager component
     * @param config {@link BrirodexConfig}
     */
    public static synchronized void init(final Context context,
                                         final SensorManager sensorManager,
                                         final BrirodexConfig config) {
        // Each call overwrites the previous values. Passing nulls puts generate back onto its
        // fallback path. Because init and generate both synchronize on the class, generate never
        // sees context updated without sensorManager.
        MetaDataUtils.context = context;
        MetaDataUtils.sensorManager = sensorManager;
        // A null config turns debug logging off rather than throwing.
        iShowDebug = config != null && config.isShowDebug();
    }

    /**
     * Currently does nothing.
     */
    public static synchronized void release() {
    }

    /**
     * Represents the BriroDex device meta data
     */
    public static class MetaData {
        /**
         * Null when generate takes its early-return path.
         */
        public final AndroidData android;
        public final BrirodexConfig config;
        /**
         * Null on the same early-return path as android.
         */
        public final Detection detection;

        /**
         * Private, so instances come only from generate.
         */
        private MetaData(final BrirodexConfig config,
                         final AndroidData androidData,
                         final Detection detection) {
            this.android = androidData;
            this.config = config;
            this.detection = detection;
        }
    }

    /**
     * Android Data collected by BriroDex Engine
     */
    public static class AndroidData {
        public final Build build;
        public final Version version;
        public final SensorMetaData[] sensors;
        public final ScreenData screen;

        /**
         * Private, so only generate assembles this from its four parts.
         */
        private AndroidData(final Build build,
                            final Version version,
                            final SensorMetaData[] sensors, ScreenData screen
        ) {
            this.build = build;
            this.version = version;
            this.sensors = sensors;
            this.screen = screen;
        }
    }


    /**
     * Similar to {@link Sensor} fields
     */
    public static class SensorMetaData {
        /**
         * id stays 0 below API 24 and when getId throws, so 0 does not identify a real sensor.
         */
        public final int id, type;
        public final String name;
        public final float power;
        public final String vendor;
        public final int version;
        public final int minDelay;
        public final int maxDelay;
        public final float maxRange;
        public final float resolution;

        /**
         * Each getter is read in its own try block. A getter that throws leaves that field at 0 or
         * null and logs only when iShowDebug is set, so construction itself does not fail on a
         * getter exception.
         */
        public SensorMetaData(final Sensor sensor) {
            // Locals hold the values because the fields are final. Assigning them once at the end
            // avoids assigning a final field inside try/catch blocks that may or may not complete.
            int id = 0, type = 0, version = 0, minDelay = 0, maxDelay = 0;
            float power = 0, maxRange = 0, resolution = 0;
            String name = null, vendor = null;

            try {
                name = sensor.getName();
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("SensorMetaData", ex);
                }
            }

            try {
                type = sensor.getType();
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("SensorMetaData", ex);
                }
            }

            try {
                power = sensor.getPower();
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("SensorMetaData", ex);
                }
            }

            try {
                vendor = sensor.getVendor();
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("SensorMetaData", ex);
                }
            }

            try {
                version = sensor.getVersion();
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("SensorMetaData", ex);
                }
            }

            try {
                minDelay = sensor.getMinDelay();
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("SensorMetaData", ex);
                }
            }

            try {
                maxRange = sensor.getMaximumRange();
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("SensorMetaData", ex);
                }
            }

            try {
                resolution = sensor.getResolution();
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("SensorMetaData", ex);
                }
            }

            try {
                // getMaxDelay exists from API 21, so on older devices maxDelay stays 0.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    maxDelay = sensor.getMaxDelay();
                }
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("SensorMetaData", ex);
                }
            }

            try {
                // getId exists from API 24, so on older devices id stays 0.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    id = sensor.getId();
                }
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("SensorMetaData", ex);
                }
            }

            this.id = id;
            this.type = type;
            this.name = name;
            this.power = power;
            this.vendor = vendor;
            this.version = version;
            this.minDelay = minDelay;
            this.maxDelay = maxDelay;
            this.maxRange = maxRange;
            this.resolution = resolution;
        }
    }

    /**
     * Similar to {@link android.os.Build} fields
     */
    public static class Build {
        public final String BOARD;
        public final String BOOTLOADER;
        public final String BRAND;
        public final String CPU_ABI;
        public final String CPU_ABI2;
        public final String DEVICE;
        public final String DISPLAY;
        public final String FINGERPRINT;
        public final String HARDWARE;
        public final String HOST;
        public final String ID;
        public final String MANUFACTURER;
        public final String MODEL;
        public final String PRODUCT;
        public final String RADIO;
        public final String[] SUPPORTED_32_BIT_ABIS;
        public final String[] SUPPORTED_64_BIT_ABIS;
        public final String[] SUPPORTED_ABIS;
        public final String TAGS;
        public final long TIME;
        public final String TYPE;
        public final String USER;

        /**
         * Copies the static android.os.Build values into instance fields using the same pattern as
         * SensorMetaData: one try per value, defaulting to null or 0 on failure, with logging only
         * when iShowDebug is set.
         */
        public Build() {
            // All string locals start as null so any value whose read fails stays null in the
            // final object.
            String BOARD = null, BOOTLOADER = null, BRAND = null, CPU_ABI = null, CPU_ABI2 = null, DEVICE = null, DISPLAY = null, FINGERPRINT = null, HARDWARE = null, HOST = null, ID = null, MANUFACTURER = null, MODEL = null, PRODUCT = null, RADIO = null, TAGS = null, TYPE = null, USER = null;
            long TIME = 0;
            String[] SUPPORTED_32_BIT_ABIS = null, SUPPORTED_64_BIT_ABIS = null, SUPPORTED_ABIS = null;

            try {
                BOARD = android.os.Build.BOARD;
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Build", ex);
                }
            }

            try {
                BOOTLOADER = android.os.Build.BOOTLOADER;
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Build", ex);
                }
            }

            try {
                BRAND = android.os.Build.BRAND;
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Build", ex);
                }
            }

            try {
                // CPU_ABI and CPU_ABI2 are read on every API level, alongside the SUPPORTED_ABIS
                // arrays read from API 21.
                CPU_ABI = android.os.Build.CPU_ABI;
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Build", ex);
                }
            }

            try {
                CPU_ABI2 = android.os.Build.CPU_ABI2;
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Build", ex);
                }
            }

            try {
                DEVICE = android.os.Build.DEVICE;
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Build", ex);
                }
            }

            try {
                DISPLAY = android.os.Build.DISPLAY;
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Build", ex);
                }
            }

            try {
                FINGERPRINT = android.os.Build.FINGERPRINT;
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Build", ex);
                }
            }

            try {
                HARDWARE = android.os.Build.HARDWARE;
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Build", ex);
                }
            }

            try {
                HOST = android.os.Build.HOST;
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Build", ex);
                }
            }

            try {
                ID = android.os.Build.ID;
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Build", ex);
                }
            }

            try {
                MANUFACTURER = android.os.Build.MANUFACTURER;
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Build", ex);
                }
            }

            try {
                MODEL = android.os.Build.MODEL;
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Build", ex);
                }
            }

            try {
                PRODUCT = android.os.Build.PRODUCT;
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Build", ex);
                }
            }

            try {
                RADIO = android.os.Build.RADIO;
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Build", ex);
                }
            }

            try {
                // The three ABI arrays share one try, so an exception on the first or second read
                // leaves the later arrays null. Below API 21 all three stay null.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    SUPPORTED_32_BIT_ABIS = android.os.Build.SUPPORTED_32_BIT_ABIS;
                    SUPPORTED_64_BIT_ABIS = android.os.Build.SUPPORTED_64_BIT_ABIS;
                    SUPPORTED_ABIS = android.os.Build.SUPPORTED_ABIS;
                }
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Build", ex);
                }
            }

            try {
                TAGS = android.os.Build.TAGS;
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Build", ex);
                }
            }

            try {
                // Build time in milliseconds since the epoch. It stays 0 if the read throws.
                TIME = android.os.Build.TIME;
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Build", ex);
                }
            }


            try {
                TYPE = android.os.Build.TYPE;
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Build", ex);
                }
            }

            try {
                USER = android.os.Build.USER;
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Build", ex);
                }
            }

            this.BOARD = BOARD;
            this.BOOTLOADER = BOOTLOADER;
            this.BRAND = BRAND;
            this.CPU_ABI = CPU_ABI;
            this.CPU_ABI2 = CPU_ABI2;
            this.DEVICE = DEVICE;
            this.DISPLAY = DISPLAY;
            this.FINGERPRINT = FINGERPRINT;
            this.HARDWARE = HARDWARE;
            this.HOST = HOST;
            this.ID = ID;
            this.MANUFACTURER = MANUFACTURER;
            this.MODEL = MODEL;
            this.PRODUCT = PRODUCT;
            this.RADIO = RADIO;
            this.SUPPORTED_32_BIT_ABIS = SUPPORTED_32_BIT_ABIS;
            this.SUPPORTED_64_BIT_ABIS = SUPPORTED_64_BIT_ABIS;
            this.SUPPORTED_ABIS = SUPPORTED_ABIS;
            this.TAGS = TAGS;
            this.TIME = TIME;
            this.TYPE = TYPE;
            this.USER = USER;
        }
    }

    /**
     * Similar to {@link android.os.Build.VERSION} fields
     */
    public static class Version {
        public final String BASE_OS;
        public final String CODENAME;
        public final String INCREMENTAL;
        public final int PREVIEW_SDK_INT;
        public final String RELEASE;
        public final String SDK;
        public final int SDK_INT;
        public final String SECURITY_PATCH;

        /**
         * Copies android.os.Build.VERSION values with the same per-value try pattern, defaulting
         * to null for strings and 0 for ints.
         */
        public Version() {
            int SDK_INT = 0, PREVIEW_SDK_INT = 0;
            String CODENAME = null, SDK = null, RELEASE = null, INCREMENTAL = null, BASE_OS = null, SECURITY_PATCH = null;

            try {
                // SDK is the string form of the API level, and SDK_INT below is the integer form.
                // If either read fails, the other is still captured.
                SDK = android.os.Build.VERSION.SDK;
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Version", ex);
                }
            }

            try {
                SDK_INT = android.os.Build.VERSION.SDK_INT;
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Version", ex);
                }
            }

            try {
                RELEASE = android.os.Build.VERSION.RELEASE;
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Version", ex);
                }
            }

            try {
                CODENAME = android.os.Build.VERSION.CODENAME;
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Version", ex);
                }
            }

            try {
                INCREMENTAL = android.os.Build.VERSION.INCREMENTAL;
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Version", ex);
                }
            }

            try {
                // supported on API 23 or higher
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // These three reads share one try, so a failure on BASE_OS also leaves
                    // PREVIEW_SDK_INT at 0 and SECURITY_PATCH at null.
                    BASE_OS = android.os.Build.VERSION.BASE_OS;
                    PREVIEW_SDK_INT = android.os.Build.VERSION.PREVIEW_SDK_INT;
                    SECURITY_PATCH = android.os.Build.VERSION.SECURITY_PATCH;
                }
            } catch (Exception ex) {
                if (iShowDebug) {
                    LOG.e("Version", ex);
                }
            }

            this.BASE_OS = BASE_OS;
            this.CODENAME = CODENAME;
            this.INCREMENTAL = INCREMENTAL;
            this.PREVIEW_SDK_INT = PREVIEW_SDK_INT;
            this.RELEASE = RELEASE;
            this.SDK = SDK;
            this.SDK_INT = SDK_INT;
            this.SECURITY_PATCH = SECURITY_PATCH;




        }
    }


    /**
     * ScreenData represents BriroDex Collector screen data fields
     */
    public static class ScreenData {
        /**
         * Width and height are in pixels. All four fields are 0 when getScreenData caught an
         * exception.
         */
        public final int width, height;
        public final float xdpi, ydpi;

        /**
         * Public, so instances can also be built outside getScreenData, for example the all-zero
         * value used after a read failure.
         */
        public ScreenData(int width, int height, float xdpi, float ydpi) {
            this.width = width;
            this.height = height;
            this.xdpi = xdpi;
            this.ydpi = ydpi;
        }

    }
}
