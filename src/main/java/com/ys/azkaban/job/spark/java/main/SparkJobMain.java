/*
 * Driver entry point that picks a job from the first argument and runs it with the whole argument
 * array. Because of that, each job finds its own parameters from index 1 onward.
 */
package com.ys.azkaban.job.spark.java.main;

import com.ys.azkaban.job.spark.java.job.BaseJob;
import com.ys.azkaban.job.spark.java.job.HiveSQLJob;
import com.ys.azkaban.job.spark.java.job.RowLengthJob;
import com.ys.azkaban.job.spark.java.job.WordCountJob;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SparkJobMain {
    private static final Logger log = LoggerFactory.getLogger(SparkJobMain.class);

    private enum JobName {
        WORDCOUNT("wordcount"),
        ROWLENGTH("rowlength"),
        HIVESQL("hiveSql");

        private String jobName;

        JobName(String jobName) {
            this.jobName = jobName;
        }

        public String getJobName() {
            return this.jobName;
        }


    }

    public static void main(String[] args) throws Exception {

        // A null or empty argument array exits with status 2 before any job runs.
        if (args == null || args.length < 1) {
            System.err.println("Usage: No driver name is allowed!!!");
            System.exit(2);
        }
        Arrays.asList(args).forEach(arg -> System.out.println("输入参数："+ arg));
        String jobName = args[0];
        System.out.println("jobName:" + jobName);
        BaseJob runJob = null;
        // Lookup matches the upper-cased argument against the constant names, not the stored
        // jobName strings, so hiveSql and HIVESQL both select HIVESQL. An unknown name makes
        // valueOf throw IllegalArgumentException.
        JobName jn = JobName.valueOf(jobName.toUpperCase());
        switch (jn) {
            case WORDCOUNT:
                runJob = new WordCountJob();
                break;
            case HIVESQL:
                runJob = new HiveSQLJob();
                break;
            case ROWLENGTH:
                runJob = new RowLengthJob();
                break;
            default:
                System.err.println("Usage: jobName is not match !!!");
                System.exit(2);
        }
        runJob.process(args);
    }
}
