/*
 * Command-line entry point that takes a numeric data-type code and a file path, checks both, and
 * starts one background thread that processes the file for that type. The path is resolved by
 * getPath against the JVM working directory. getPath counts the leading "../" segments and drops
 * that many trailing parts of the working directory. main returns right after starting the thread,
 * so the file is processed on that thread rather than on the main thread.
 */
package com.ixdevex.main;

import com.ixdevex.db.MutationChemoThread;
import com.ixdevex.db.QcSampleThread;
import com.ixdevex.db.QcVariantSnvThread;
import com.ixdevex.db.VariantCnvThread;
import com.ixdevex.db.VariantFusionThread;
import com.ixdevex.db.VariantSnvThread;
import com.ixdevex.utils.Constant;

import java.io.File;

public class GetData {

    public static void main(String[] args) {

        // With fewer than two arguments it prints an error or the help text and stops. Arguments
        // after the second are ignored.
        if (args == null || args.length <= 1) {
            if (args == null || args.length == 0) {
                System.out.println("Missing parameter! You can input '-h' get more help.");
                return;
            } else if (args.length == 1 && args[0].equals("-h")) {
                System.out.println("you should input two parameters and separated with space : " +
                        "\nThe first parameter is an integer,the scope is 1-7!" +
                        "\n \t '1' is snv mutation data;" +
                        "\n \t '2' is cnv mutation data;" +
                        "\n \t '3' is fusion mutation data;" +
                        "\n \t '4' is sample qc data;" +
                        "\n \t '5' is mutation qc data; " +
                        "\n \t '6' is mutation chemo data; " +
                        "\n \nThe second parameter is file relative path , example:'../work/shared/P1331_1_blood_snv.txt'");
            } else {
                System.out.println("Incorrect Parameters! The correct example : \"java -jar 1 ../work/shared/P1331_1_blood_snv.txt\" .\n" +
                        "you can run 'java -jar *.jar -h' see the help information. ");
            }
            return;
        }

        String strTypeStr = args[0];
        String strFilePath = args[1];

        // The JVM working directory is the base that relative paths are resolved against.
        String strPwd = System.getProperty("user.dir");
        File fileParseFile = null;
        if (strTypeStr == null || "".equals(strTypeStr)) {
            System.out.println("The first parameter not found!");
            return;
        }
        if (strFilePath == null || "".equals(strFilePath)) {
            System.out.println("file path incorrect!");
            return;
        } else {
            // When getPath returns null, which happens on Windows or when the split yields no
            // parts, fileParseFile stays null and no existence check is made.
            String strRealPath = getPath(strFilePath, strPwd);
            if (strRealPath != null) {
                fileParseFile = new File(strRealPath);
                if (!fileParseFile.exists()) {
                    System.out.println("file not found!");
                    return;
                }
            }
        }
        // The type is parsed only after the path checks, so a missing file is reported before a
        // non-numeric type.
        int nTypeInt = 0;
        try {
            nTypeInt = Integer.parseInt(strTypeStr);
        } catch (NumberFormatException e) {
            System.out.println("Incorrect Parameters! The correct example : \"java -jar 1 ../work/shared/P1331_1_blood_snv.txt\" .\n" +
                    "you can run 'java -jar *.jar -h' see the help information. ");
            return;
        }

        try {
            // Each matching Constant code starts exactly one new thread, and main does not wait
            // for it to finish. Any other number prints a message, and no thread is started.
            switch (nTypeInt) {
                case Constant.PARAM_MUTATION_SNV: {
                    new Thread(new VariantSnvThread(fileParseFile)).start();
                }
                break;
                case Constant.PARAM_MUTATION_CNV: {
                    new Thread(new VariantCnvThread(fileParseFile)).start();
                }
                break;
                case Constant.PARAM_MUTATION_FUSION: {
                    new Thread(new VariantFusionThread(fileParseFile)).start();
                }
                break;
                case Constant.PARAM_QC_SAMPLE: {
                    new Thread(new QcSampleThread(fileParseFile)).start();
                }
                break;
                case Constant.PARAM_QC_MUTATION: {
                    new Thread(new QcVariantSnvThread(fileParseFile)).start();
                }
                break;
                case Constant.PARAM_MUTATION_CHEMO: {
                    new Thread(new MutationChemoThread(fileParseFile)).start();
                }
                break;
                default:
                    System.out.println("The first parameter is an Integer,the scope is 1-5!");
            }
        } catch (Exception e) {
            // Only the message is printed. Exceptions thrown later inside the started thread are
            // not caught here.
            System.out.println(e.getMessage());
        }
    }


    /**
     * Get real file absolute path
     *
     * @param strPath           the file input path,it may is relative path
     * @param strWorkSpacePathy ths file work space path
     * @return the file absolute path
     */
    public static String getPath(String strPath, String strWorkSpacePathy) {

        String strRealPath = null;
        String strSplit = File.separator;
        String os = System.getProperty("os.name");
        // On Windows the method returns null before any path work is done.
        if (os.toLowerCase().indexOf("windows") >= 0) {
            return null;
        }

        //is absolute path then return directly
        if (strPath.startsWith(strSplit)) {
            // A path that starts with the separator is taken as absolute and returned unchanged.
            return strPath;
            //is not absolute path calculate the absolute path
        } else {
            //replace '..'
            if (strPath.startsWith("..".concat(strSplit))) {
                // Each leading "../" adds one empty element before the rest; \G stops the split at the
                // first other segment. For example, "../../a/../b.txt" gives ["", "", "a/../b.txt"],
                // which is two parent levels.
                String[] strParentSplitSrcArray = strPath.split("\\G\\.\\.".concat(strSplit));
                if (strParentSplitSrcArray != null && strParentSplitSrcArray.length > 0) {
                    // The number of parent levels is the array length minus one. Take workspace
                    // "/home/u/work" and path "../../a/../b.txt". The workspace splits into ["",
                    // "home", "u", "work"], and the two levels keep the first two parts, which
                    // builds "/home/". Appending the rest gives "/home/a/../b.txt", and the inner
                    // ".." is left as it is.
                    int intParentLength = strParentSplitSrcArray.length - 1;
                    String[] strWorkSplitDest = strWorkSpacePathy.split(strSplit);
                    String strWorkSplitPath = "";
                    // If there are at least as many levels as workspace parts, the loop adds
                    // nothing and the rest of the path is returned with no prefix.
                    for (int i = 0; i < (strWorkSplitDest.length - intParentLength); i++) {
                        strWorkSplitPath += strWorkSplitDest[i] + strSplit;
                    }
                    // The last element is the rest of the path after the leading "../" segments.
                    strRealPath = strWorkSplitPath + strParentSplitSrcArray[strParentSplitSrcArray.length - 1];
                } else {
                    return null;
                }
            }
            //replace '.'
            else if (strPath.startsWith(".".concat(strSplit))) {
                // Only the leading "./" is dropped. For example, workspace "/w" with "./a.txt"
                // gives "/w/a.txt".
                strRealPath = strWorkSpacePathy + strSplit + strPath.substring(("." + strSplit).length());
            } else {
                // Any other relative path is joined to the workspace with a single separator.
                strRealPath = strWorkSpacePathy + strSplit + strPath;
            }
        }
        return strRealPath;
    }
}
