/*
 * Integer codes for the first command-line argument, each picking which kind of data file GetData
 * processes.
 */
package com.ixdevex.utils;

public class Constant {

    public static final int PARAM_MUTATION_SNV = 1;
    public static final int PARAM_MUTATION_CNV = 2;
    public static final int PARAM_MUTATION_FUSION = 3;
    public static final int PARAM_QC_SAMPLE = 4;
    public static final int PARAM_QC_MUTATION = 5;
    public static final int PARAM_MUTATION_CHEMO = 6;

}
