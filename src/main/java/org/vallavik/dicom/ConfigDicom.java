package org.vallavik.dicom;

import com.garberex.dicom.Jdt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.vallavik.archive.ConfigFile;

/**  ConfigDicom attempts to read the configuration file and store the values needed by the DICOM server. The configuration file has the default name 'dicom.ini' but may be any other file name. The file name is passed to the constructor; if it is null or empty, './dicom.ini' in the current directory is read. <p>

 If the file can't be read, the error message is kept in getResult() and success() returns false.<p>

 The file is expected to contain variables and values in java properties format, for example:<br>
   key: groupMain<br>
   value: false<br>

 Boolean values are true only for the string **true**. Integer values that can't be parsed keep their defaults. All values are permitted to be absent.

 The values that may be set are:

 <ul>
 <li>**createDes** - the letters of the des file creation modules to turn on (default "B C F M P").</li>
 <li>**createDesA** to **createDesS** and **createDesUnknown** - boolean values which each turn on one des file creation module.</li>
 <li>**debug** - boolean value which turns the debugging options on and off</li>
 <li>**copyOnly** - boolean value</li>
 <li>**overWrite** - boolean value</li>
 <li>**duplicate** - boolean value</li>
 <li>**ignoreType** - boolean value</li>

 <li>**main_arch_path** - the path to the main image archive</li>
 <li>**main_link_path** - the path to the main link directory</li>
 <li>**main_threshold** - the disk percentage level for the main archive (default 99).</li>

 <li>**epi_arch_path** - the path to the epi archive</li>
 <li>**epi_link_path** - operates as main_link_path</li>
 <li>**epi_threshold** - operates as main_threshold, but with a default value of 95.</li>
 <li>**epi_minSize**, **epi_minCount** - numbers, default 0.</li>

 <li>**icbm_arch_path** - the path to the icbm archive</li>
 <li>**icbm_link_path** - operates as main_link_path</li>
 <li>**icbm_threshold** - operates as main_threshold</li>

 <li>**temp_arch_path** - the path to the temporary archive. This has no link path.</li>
 <li>**temp_threshold** - the disk percentage level for the temporary archive. This defaults to 95.</li>

 <li>**cache_path** - the path to the local cache (default './').</li>
 <li>**log_path**, **txtlog_path**, **temp_log** - log paths; **log_sleep** (seconds, default 30) and **log_idle** (hours, default 8).</li>

 <li>**groupEPI** - a boolean value, default true.</li>
 <li>**groupMain** - a boolean value.</li>
 <li>**groupICBM** - operates as groupMain</li>

 <li>**doneFlag** - boolean.</li>
 <li>**doneScript** - the script to run instead of using doneFlag.</li>
 <li>**days** - an integer value for the temp archive (default 0).</li>
 <li>**seconds** - an integer value in seconds (default 60).</li>
 <li>**port** - an integer value indicating what port should be opened to network traffic.</li>

 <li>**mri_machine_name** - the calling title(s) of the clients from which to accept DICOM images.</li>
 <li>**archive_machine_name** - the called title of the server on which the process will run.</li>
 </ul>
*/

public class ConfigDicom extends ConfigFile {
    /**
     * Path fields that default to "" mean the archive is not set; log paths and doneScript default
     * to null instead.
     */
    private String main_arch_path, main_link_path;
    private String icbm_arch_path, temp, icbm_link_path;
    private String epi_arch_path, epi_link_path;
    private String temp_arch_path;
    private String logIdle;
    private String cache_path, log_path, txtlog_path, mri_machine_name;
    private String doneScript;
    private String archive_machine_name;
    /**
     * Numeric settings are kept as text and only parsed in their getters, so a bad value throws
     * NumberFormatException at the time it is read, not while the file is loaded.
     */
    private String main_threshold, icbm_threshold, logSleep, epi_threshold, temp_threshold;
    private String epi_minSize, epi_minCount;
    private String tempLog;
    private boolean debug, createDesA, createDesB, createDesC, createDesD, createDesE, createDesF, createDesM, createDesP, createDesR, createDesS, createDesUnknown;
    private boolean groupMain, groupICBM, groupEPI, doneFlag, copyOnly, overWrite;
    private boolean duplicate, ignoreType;
    private int days, seconds, port;
    /**
     * Stays false when loading fails. The fields are then left at their Java defaults, including
     * null paths, because the constructor returns early.
     */
    private boolean success;

    private String result = "";

    public String getResult() {
        return result;
    }

    /**
     * The superclass gets the raw path, which may be null; the default file name is only used
     * here.
     */
    public ConfigDicom(String path) {
        super(path);
        String dicom_path;
        if ((path != null) && (!path.equals("")))
            dicom_path = path;
        else
            dicom_path = "./dicom.ini";

        Properties p = new Properties();
        try {
            // The input stream is never closed here.
            p.load(new FileInputStream(dicom_path));
        } catch (FileNotFoundException fnf) {
            // The missing file is reported with the working directory, because a relative
            // dicom_path is resolved against it.
            result += "DicomServer: " + dicom_path + " not found at ";
            result += new File(".").getAbsolutePath() + "\n";
            success = false;
            return;
        } catch (IOException io) {
            result += "DicomServer: error while reading " + dicom_path + "\n" + io.toString();
            success = false;
            return;
        }

        temp = p.getProperty("debug", "false");
        debug = "true".equals(temp);

        mri_machine_name = p.getProperty("mri_machine_name", "no_name_given");
        archive_machine_name = p.getProperty("archive_machine_name", "no_name_given");

        port = 0;
        temp = p.getProperty("port", "" + port);
        try {
            // A value that does not parse keeps port 0.
            port = Integer.parseInt(temp);
        } catch (Exception e) {
        } //	catch invalid port numbers

        cache_path = p.getProperty("cache_path", "./");

        temp = p.getProperty("copyOnly", "false");
        copyOnly = "true".equals(temp);

        temp = p.getProperty("overWrite", "false");
        overWrite = "true".equals(temp);

        temp = p.getProperty("duplicate", "false");
        duplicate = "true".equals(temp);

        temp = p.getProperty("ignoreType", "false");
        ignoreType = "true".equals(temp);

        main_link_path = p.getProperty("main_link_path", "");
        main_arch_path = p.getProperty("main_arch_path", "");
        icbm_link_path = p.getProperty("icbm_link_path", "");
        icbm_arch_path = p.getProperty("icbm_arch_path", "");
        epi_link_path = p.getProperty("epi_link_path", "");
        epi_arch_path = p.getProperty("epi_arch_path", "");
        temp_arch_path = p.getProperty("temp_arch_path", "");


        days = 0;
        temp = p.getProperty("days", days + "");
        try {
            days = Integer.parseInt(temp);
        } catch (Exception e) {
        }
        // catch invalid numbers

        log_path = p.getProperty("log_path");
        txtlog_path = p.getProperty("txtlog_path");
        tempLog = p.getProperty("temp_log");
        logSleep = p.getProperty("log_sleep", "30");
        logIdle = p.getProperty("log_idle", "8");
        seconds = 60;

        temp = p.getProperty("seconds", seconds + "");
        try {
            seconds = Integer.parseInt(temp);
        } catch (Exception e) {
        }
        // catch invalid numbers


        temp = p.getProperty("doneFlag", "false");
        doneFlag = "true".equals(temp);
        doneScript = p.getProperty("doneScript");

        temp = p.getProperty("groupMain", "false");
        groupMain = "true".equals(temp);
        temp = p.getProperty("groupICBM", "false");
        groupICBM = "true".equals(temp);
        // The only group flag that defaults to true.
        temp = p.getProperty("groupEPI", "true");
        groupEPI = "true".equals(temp);

        // A letter anywhere in createDes turns that module on, and so does its own boolean key; a
        // boolean set to false cannot turn off a letter from createDes. The default "B C F M P"
        // turns on B, C, F, M and P. The letter U stands for createDesUnknown, and lowercase
        // letters do not count.
        String all = p.getProperty("createDes", "B C F M P");
        temp = p.getProperty("createDesA", "false");
        createDesA = "true".equals(temp) || all.indexOf("A") >= 0;
        temp = p.getProperty("createDesB", "false");
        createDesB = "true".equals(temp) || all.indexOf("B") >= 0;
        temp = p.getProperty("createDesC", "false");
        createDesC = "true".equals(temp) || all.indexOf("C") >= 0;
        temp = p.getProperty("createDesD", "false");
        createDesD = "true".equals(temp) || all.indexOf("D") >= 0;
        temp = p.getProperty("createDesE", "false");
        createDesE = "true".equals(temp) || all.indexOf("E") >= 0;
        temp = p.getProperty("createDesF", "false");
        createDesF = "true".equals(temp) || all.indexOf("F") >= 0;
        temp = p.getProperty("createDesM", "false");
        createDesM = "true".equals(temp) || all.indexOf("M") >= 0;
        temp = p.getProperty("createDesP", "false");
        createDesP = "true".equals(temp) || all.indexOf("P") >= 0;
        temp = p.getProperty("createDesR", "false");
        createDesR = "true".equals(temp) || all.indexOf("R") >= 0;
        temp = p.getProperty("createDesS", "false");
        createDesS = "true".equals(temp) || all.indexOf("S") >= 0;
        temp = p.getProperty("createDesUnknown", "false");
        createDesUnknown = "true".equals(temp) || all.indexOf("U") >= 0;

        // Disk-percentage limits default to 99 for main and icbm and to 95 for epi and temp; they
        // are parsed later by the long getters.
        main_threshold = p.getProperty("main_threshold", "99");
        icbm_threshold = p.getProperty("icbm_threshold", "99");
        epi_threshold = p.getProperty("epi_threshold", "95");
        temp_threshold = p.getProperty("temp_threshold", "95");

        epi_minSize = p.getProperty("epi_minSize", "0");
        epi_minCount = p.getProperty("epi_minCount", "0");

        // The summary is added to result only in debug mode; createDesUnknown is not listed in it.
        if (debug()) {
            result += "debug mode on\n";
            result += "#######  ini file: #######\n";
            result += "server name     " + archive_machine_name + "\n";
            result += "client names    " + mri_machine_name + "\n";
            result += "port            " + port + "\n";
            result += "seconds         " + seconds + "\n";
            if (doneFlag)
                result += "doneFlag        " + doneFlag + "\n";
            if (overWrite)
                result += "overWrite       " + overWrite + "\n";
            if (duplicate)
                result += "duplicate       " + duplicate + "\n";
            if (ignoreType)
                result += "ignore type     " + ignoreType + "\n";

            result += "create_des      ";
            if (createDesA())
                result += "A ";
            if (createDesB())
                result += "B ";
            if (createDesC())
                result += "C ";
            if (createDesD())
                result += "D ";
            if (createDesE())
                result += "E ";
            if (createDesF())
                result += "F ";
            if (createDesM())
                result += "M ";
            if (createDesP())
                result += "P ";
            if (createDesR())
                result += "R ";
            if (createDesS())
                result += "S ";
            result += "\n";

            String group = "";
            // A group only counts here when its archive path is also set.
            if (groupMain() && !main_arch_path.equals(""))
                group += "main ";
            if (groupICBM() && !icbm_arch_path.equals(""))
                group += "icbm ";
            if (groupEPI() && !epi_arch_path.equals(""))
                group += "epi ";
            if (group.length() > 0)
                result += "groupSession    " + group + "\n";

            if (days > 0)
                result += "temp days       " + days + "\n";

            result += "cache path      " + cache_path + "\n";

            if (!main_arch_path.equals("")) {
                result += "main arch path  " + main_arch_path + "\n";
                result += "main thresh     " + main_threshold + "\n";
                if (!main_link_path.equals(""))
                    result += "main link path  " + main_link_path + "\n";
            }

            if (!icbm_arch_path.equals("")) {
                result += "icbm arch path  " + icbm_arch_path + "\n";
                result += "icbm thresh     " + icbm_threshold + "\n";
                if (!icbm_link_path.equals(""))
                    result += "icbm link path  " + icbm_link_path + "\n";
            }

            if (!epi_arch_path.equals("")) {
                result += "epi arch path   " + epi_arch_path + "\n";
                result += "epi thresh      " + epi_threshold + "\n";
                if (!epi_link_path.equals(""))
                    result += "epi link path   " + epi_link_path + "\n";
            }

            if (!temp_arch_path.equals("")) {
                result += "temp arch path  " + temp_arch_path + "\n";
                result += "temp thresh     " + temp_threshold + "\n";
            }

            if (log_path != null)
                result += "log path        " + log_path + "\n";
            if (tempLog != null) {
                result += "temp log path   " + tempLog + "\n";
                result += "log sleep (sec) " + logSleep + "\n";
                result += "log idle (hour) " + logIdle + "\n";
            }

            if (txtlog_path != null)
                result += "txt path        " + txtlog_path + "\n";

            // A fixed label followed by the library's build number.
            String s = "1.16";
            s += " (build " + Jdt.getBuild() + ")";
            result += "jdt version     " + s + "\n";
            result += "##########################\n\n";
        }

        success = true;
    }


    @Override
    public boolean success() {
        return success;
    }


    @Override
    public boolean debug() {
        return debug;
    }

    public boolean copyOnly() {
        return copyOnly;
    }


    public boolean overWrite() {
        return overWrite;
    }


    public boolean duplicate() {
        return duplicate;
    }


    public boolean ignoreType() {
        return ignoreType;
    }


    /**
     * @return The cache_path value
     */
    public String getCachePath() {
        return cache_path;
    }

    /**
     * @param s The new cache_path value
     */
    public void setCachePath(String s) {
        cache_path = s;
    }


    public String getCalledTitle() {
        return archive_machine_name;
    }


    public String getCallingTitles() {
        return mri_machine_name;
    }


    public int getPort() {
        return port;
    }


    public int getSeconds() {
        return seconds;
    }


    public int getDays() {
        return days;
    }


    /**
     * Always false.
     */
    public boolean networkDump() {
        return false;
    }


    public String main_arch_path() {
        return main_arch_path;
    }


    public String main_link_path() {
        return main_link_path;
    }


    public String icbm_arch_path() {
        return icbm_arch_path;
    }


    public String icbm_link_path() {
        return icbm_link_path;
    }


    public String epi_arch_path() {
        return epi_arch_path;
    }


    public String epi_link_path() {
        return epi_link_path;
    }

    public String temp_arch_path() {
        return temp_arch_path;
    }

    /**
     * Throws NumberFormatException if the configured text is not an integer.
     */
    public long main_threshold() {
        return Long.parseLong(main_threshold);
    }


    public long icbm_threshold() {
        return Long.parseLong(icbm_threshold);
    }


    public long epi_threshold() {
        return Long.parseLong(epi_threshold);
    }

    public long temp_threshold() {
        return Long.parseLong(temp_threshold);
    }

    public long epi_minSize() {
        return Long.parseLong(epi_minSize);
    }

    public long epi_minCount() {
        return Long.parseLong(epi_minCount);
    }

    public String log_path() {
        return log_path;
    }


    public String txtlog_path() {
        return txtlog_path;
    }

    public String tempLogPath() {
        return tempLog;
    }

    /**
     * The default is 30 seconds; throws NumberFormatException if the value does not parse.
     */
    public int logSleepSeconds() {
        return Integer.parseInt(logSleep);
    }

    public int logIdleHours() {
        return Integer.parseInt(logIdle);
    }


    public boolean useDoneFlag() {
        return doneFlag;
    }


    /**
     * Any doneScript entry counts, even an empty one, and it works separately from doneFlag.
     */
    public boolean useDoneScript() {
        return doneScript != null;
    }


    public String getDoneScript() {
        return doneScript;
    }


    public boolean groupMain() {
        return groupMain;
    }


    public boolean groupICBM() {
        return groupICBM;
    }


    public boolean groupEPI() {
        return groupEPI;
    }


    public boolean createDesA() {
        return createDesA;
    }


    public boolean createDesB() {
        return createDesB;
    }

    public boolean createDesC() {
        return createDesC;
    }

    public boolean createDesD() {
        return createDesD;
    }

    public boolean createDesE() {
        return createDesE;
    }

    public boolean createDesF() {
        return createDesF;
    }

    public boolean createDesM() {
        return createDesM;
    }

    public boolean createDesP() {
        return createDesP;
    }

    public boolean createDesR() {
        return createDesR;
    }

    public boolean createDesS() {
        return createDesS;
    }

    public boolean createDesUnknown() {
        return createDesUnknown;
    }
}
