/*
 * Data classes for the download speed config: a list of Strategy entries plus two ids choosing the
 * entry for WiFi and for other networks. Fields are private with getters only, so values can
 * arrive only by field reflection and an absent key leaves 0, 0.0, false or null. Nothing here
 * resolves an id to its Strategy; a caller has to search the list.
 */
package com.telderex.entity;

import java.util.List;

/**
 * Download speed strategies; strategyID picks the one used on WiFi, nonWifiStrategyID the one used
 * otherwise.
 */
public class DownloadStrategy {
    /**
     * Null when the data has no strategy list; the getter returns the stored list itself.
     */
    private List<Strategy> strategy;
    private int strategyID;
    private int nonWifiStrategyID;

    public List<Strategy> getStrategy() {
        return strategy;
    }

    public int getStrategyID() {
        return strategyID;
    }

    public int getNonWifiStrategyID() {
        return nonWifiStrategyID;
    }

    @Override
    public String toString() {
        return "DownloadStrategy{" +
                "strategy=" + strategy +
                ", strategyID=" + strategyID +
                ", nonWifiStrategyID=" + nonWifiStrategyID +
                '}';
    }

    /**
     * One strategy: a fixed speed, or RTT/loss driven steps of c1 kbps.
     */
    public static class Strategy {
        /**
         * The value that strategyID and nonWifiStrategyID select by.
         */
        private int id;
        private String label;
        private int speed;
        /**
         * c1 is the step size, in kbps, of the RTT and loss driven mode; speed is the fixed mode's
         * value.
         */
        private int c1;
        private double p1;
        private double factor1;
        private double factor2;
        private double factor3;
        private int lossRate1;
        private int lossRate2;
        private int lossRate3;
        /**
         * initSpeed and minSpeed stay 0 when the data omits them; nothing here checks that
         * minSpeed is at most initSpeed.
         */
        private int initSpeed;
        private int minSpeed;
        private MinVideoQuality minVideoQualitys;

        public int getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public int getSpeed() {
            return speed;
        }

        public int getC1() {
            return c1;
        }

        public double getP1() {
            return p1;
        }

        public double getFactor1() {
            return factor1;
        }

        public double getFactor2() {
            return factor2;
        }

        public double getFactor3() {
            return factor3;
        }

        public int getLossRate1() {
            return lossRate1;
        }

        public int getLossRate2() {
            return lossRate2;
        }

        public int getLossRate3() {
            return lossRate3;
        }

        public int getInitSpeed() {
            return initSpeed;
        }

        public int getMinSpeed() {
            return minSpeed;
        }

        public MinVideoQuality getMinVideoQualitys() {
            return minVideoQualitys;
        }

        @Override
        public String toString() {
            // lossRate1 to lossRate3 are left out, so log lines built from this never show them.
            return "Strategy{" +
                    "id=" + id +
                    ", label='" + label + '\'' +
                    ", speed=" + speed +
                    ", c1=" + c1 +
                    ", p1=" + p1 +
                    ", factor1=" + factor1 +
                    ", factor2=" + factor2 +
                    ", factor3=" + factor3 +
                    ", initSpeed=" + initSpeed +
                    ", minSpeed=" + minSpeed +
                    ", minVideoQualitys=" + minVideoQualitys +
                    '}';
        }
    }

    /**
     * Lowest stream quality kept while downloading.
     */
    public static class MinVideoQuality {
        /**
         * Three raw ints with no mapping to units or levels in this class.
         */
        private int FPS;
        private int resolution;
        private int videoLevel;

        public int getFPS() {
            return FPS;
        }

        public int getResolution() {
            return resolution;
        }

        public int getVideoLevel() {
            return videoLevel;
        }

        @Override
        public String toString() {
            return "MinVideoQuality{" +
                    "FPS=" + FPS +
                    ", resolution=" + resolution +
                    ", videoLevel=" + videoLevel +
                    '}';
        }
    }
}
