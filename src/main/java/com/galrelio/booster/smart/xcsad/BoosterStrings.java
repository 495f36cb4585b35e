package com.galrelio.booster.smart.xcsad;

/**
 * BoosterStrings - String constants for the booster application
 * 
 * This class holds user-facing text for menu labels and status messages.
 */
public class BoosterStrings {

    /**
     * Status messages about phone performance and condition
     */
    public static final class StatusMessages 
    {
        
        /**
         * Each message is fixed English text returned directly, so it does not follow the device
         * locale.
         */
        public static String getVeryCleanMessage() 
        {
            return "Your phone is very clean.";
        }
        
        public static String getColdMessage() 
        {
            return "Your phone is cold.";
        }

        public static String getFastMessage() 
        {
            return "Your phone is fast.";
        }
    }

    /**
     * Main menu labels
     */
    public static final class Labels 
    {
        
        /**
         * Labels are literals rather than resource lookups, so changing the wording needs only an
         * edit here.
         */
        public static String getCpuCoolingLabel() 
        {
            return "CPU Cooling";
        }
        
        public static String getAppManagerLabel() 
        {
            return "App Manager";
        }

        public static String getMemoryBoosterLabel() 
        {
            return "Memory Booster";
        }

        public static String getJunkCleanLabel() 
        {
            return "Junk Clean";
        }
    }
}
