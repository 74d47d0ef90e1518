package com.brirodex.mobile.sdk.utils;

import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.regex.Pattern;

/**
 * This Class allow you to detect emulators and return a bitmask (long number) of the results.
 * With the flag you know which test returned positive and which returned false.
 */

public class Detection {

    public final String jreBitness;
    public final String totalMemory;
    public final String CPUVendor;
    public final int ElfMachine;
    public final int numCores;
    public final long durationMillis;
    public final long flags;

    /**
     * Any failed probe yields a fallback (0, 1 or "") instead of throwing.
     */
    public Detection() {

        // Track time it takes us to gather the device information
        final long t0 = SystemClock.uptimeMillis();

        this.numCores = getNumberOfCores();
        this.ElfMachine = readElfMachine();
        this.jreBitness = getJreBitness();
        this.totalMemory = getTotalMemory();
        this.CPUVendor = getCPUVendor();

        // Timing ends here, so it covers only the detail reads, not the emulator checks below.
        this.durationMillis = SystemClock.uptimeMillis() - t0;

        // Argument order fixes each check's bit: isVirtualBox is bit 7 (128) and containsMemuProp
        // bit 0 (1), so only those two positive gives 129. Reordering or inserting checks changes
        // what every bit means.
        this.flags = getFlags(isVirtualBox(), isBliss(), isYouWave(), containsAndyFile(), containsNoxFile(),
                containsNoxProp(), containsMemuFile(), containsMemuProp());

    }

    /*
     *  EMULATION TESTS
     */

    private boolean containsAndyFile() {

        String files[] = {"/fstab.andy", "/init.andy.rc", "/ueventd.andy.rc"};
        for (String file : files) {
            // The first exception ends the scan, so later paths go unchecked and the result is
            // false.
            try {
                if ((new File(file)).exists()) {
                    return true;
                }
            } catch (Exception e) {
                break;
            }

        }

        return false;
    }

    /**
     * True on the first path that exists; a path that throws is skipped and the scan goes on; an
     * empty array gives false.
     */
    private boolean containsFiles(String[] files) {

        for (String file : files) {
            try {
                if ((new File(file)).exists()) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    private boolean containsMemuFile() {

        String memuDevFiles[] = {"/system/bin/microvirtd", "/system/etc/init.microvirt.sh",
                "/system/bin/memud", "/system/lib/memuguest.ko"};

        return containsFiles(memuDevFiles);

    }

    /**
     * True once any line of the script contains "microvirt"; a missing or unreadable file gives
     * false.
     */
    private boolean containsMemuProp() {
        boolean ret = false;
        BufferedReader buff = null;

        try {
            buff = new BufferedReader(new FileReader("/system/bin/flash-archive.sh"));
            String inputLine;
            while (((inputLine = buff.readLine()) != null) && !ret) {
                if (inputLine.contains("microvirt")) {
                    ret = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (buff != null) {
                try {
                    buff.close();
                } catch (Exception e2) {
                }
            }
        }

        return ret;
    }

    private boolean containsNoxFile() {

        try {
            if ((new File("/data/data/com.bignox.appcenter")).isDirectory()) {
                return true;
            }
        } catch (Exception e) {

        }

        return false;
    }

    private boolean containsNoxProp() {
        return isNameExists("/lib/arm/", "check.xml", "noxgroup");
    }

    /*
     *  GENERAL INFORMATION
     */

    private String extractInfoValue(String data) {
        int i = data.indexOf(":");
        return data.substring(i + 1).trim();
    }

    /**
     * Value of the first cpuinfo line whose name contains "vendor" or "hardware", in any case; ""
     * if none or on failure. The child process is always destroyed.
     */
    private String getCPUVendor() {
        BufferedReader in = null;
        Process process = null;
        String vendor = "";

        try {
            process = Runtime.getRuntime().exec("/system/bin/cat /proc/cpuinfo");
            InputStream stream = process.getInputStream();
            in = new BufferedReader(new InputStreamReader(stream));
            String line;

            while ((line = in.readLine()) != null) {
                String lowerLine = line.toLowerCase();
                if (lowerLine.contains("vendor") || lowerLine.contains("hardware")) {
                    vendor = extractInfoValue(line);
                    break;
                }
            }

        } catch (Exception e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e2) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }

        return vendor;
    }

    private String getJreBitness() {
        try {
            // May return null if the property is unset; "" only on exception.
            return System.getProperty("os.arch");
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Gets the number of cores available in this device, across all processors.
     * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
     *
     * @return The number of cores, or 1 if failed to get result
     */
    private int getNumberOfCores() {
        try {
            // From API 17 the runtime count is used; older versions count the cpuN entries in
            // sysfs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return Runtime.getRuntime().availableProcessors();
            }

            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    // Check if file name is cpu[0-9]+
                    return Pattern.matches("cpu[0-9]+", pathname.getName());
                }
            }

            // If listing fails, listFiles returns null and the exception handler yields 1.
            return new File("/sys/devices/system/cpu/").listFiles(new CpuFilter()).length;
        } catch (Exception e) {
            return 1;
        }
    }


    /**
     * The unit stays in the string as the file gives it, e.g. "2048000 kB".
     */
    private String getTotalMemory() {
        BufferedReader in = null;
        String memory = "";

        try {
            in = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;

            while ((line = in.readLine()) != null) {
                if (line.toLowerCase().contains("memtotal")) {
                    memory = extractInfoValue(line);
                    break;
                }
            }

        } catch (Exception e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e2) {
                }
            }
        }

        return memory;
    }


    private boolean isBliss() {
        String files[] = {"/bin/50-bliss.sh"};
        return containsFiles(files);
    }

    /**
     * Case-sensitive substring match against each line; stops at the first match; a missing file
     * gives false.
     */
    private boolean isNameExists(String path, String file, String name) {

        boolean ret = false;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(path + file));
            String line;
            while (((line = in.readLine()) != null) && !ret) {

                if (line.contains(name)) {
                    ret = true;
                }
            }

        } catch (Exception e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e2) {
                }
            }
        }
        return ret;
    }

    private boolean isVirtualBox() {

        if (isNameExists("/sys/devices/virtual/dmi/id/", "product_name", "VirtualBox")) return true;
        if (isNameExists("/sys/devices/virtual/dmi/id/", "sys_vendor", "innotek")) return true;

        return false;
    }

    private boolean isYouWave() {
        if (isNameExists("/sys/devices/virtual/dmi/id/", "bios_version", "Youwave")) return true;
        if (isNameExists("/sys/devices/virtual/dmi/id/", "product_name", "Youwave")) return true;

        return false;
    }

    /**
     * Bytes 18-19 of an ELF header hold e_machine, little-endian: bytes {0x03, 0x01} give 0x0103 =
     * 259. Any failure, errors included, gives 0.
     */
    private int readElfMachine() {

        int ret = 0;
        RandomAccessFile raf = null;
        try {
            File libPath = new File(Environment.getRootDirectory(), "lib/libc.so");
            raf = new RandomAccessFile(libPath, "r");

            // read ELF e_machine value ...
            raf.seek(18);
            byte[] bytes = new byte[2];
            raf.readFully(bytes);

            ret = (bytes[0] & 255) | ((bytes[1] & 255) << 8);

        } catch (Throwable th) {

        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                }
            }
        }

        return ret;
    }

    /**
     * Packs flags most significant first: (true, false, true) gives 0b101 = 5. Past 64 arguments
     * the earliest bits are shifted out.
     */
    public long getFlags(boolean... bools) {

        long ret = 0;
        for (boolean b : bools) {
            ret = (ret << 1) + (b ? 1 : 0);
        }


        return ret;
    }
}
