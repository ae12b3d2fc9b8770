/*
 * Mirrors the gamepad key-mapping JSON, which Gson fills by matching keys to field names, so the
 * snake_case and camelCase names here are the JSON keys and renaming a field breaks reading. The
 * tree has two branches: key_map holds KeyMapBean groups whose entries pair a key and direction
 * type with input codes and output commands, and key_map_new holds KeyMapNewBean groups whose
 * entries add a click type and long-click timeout and wrap their commands in typed output blocks.
 * Setters store the given list itself, and any part absent from the JSON stays null, or zero for
 * int fields.
 */
package com.draletro.core.datacenter.entity;

import java.util.List;

/**
 * The gamepad key-mapping config (Gson): key_map (direction keys) and key_map_new (click mappings).
 */
public class GamePadAllEntity {
    /**
     * Direction-key groups; null when the JSON has no key_map.
     */
    private List<KeyMapBean> key_map;
    /**
     * Click-mapping groups read from key_map_new; the two lists are filled independently, so
     * either may be null while the other is set.
     */
    private List<KeyMapNewBean> key_map_new;

    public List<KeyMapBean> getKey_map() {
        return key_map;
    }

    public void setKey_map(List<KeyMapBean> key_map) {
        this.key_map = key_map;
    }

    public List<KeyMapNewBean> getKey_map_new() {
        return key_map_new;
    }

    public void setKey_map_new(List<KeyMapNewBean> key_map_new) {
        this.key_map_new = key_map_new;
    }

    /**
     * One group of old-style mappings under one input_type.
     */
    public static class KeyMapBean {
        private int input_type;
        private List<MapListBean> map_list;

        public int getInput_type() {
            return input_type;
        }

        public void setInput_type(int input_type) {
            this.input_type = input_type;
        }

        public List<MapListBean> getMap_list() {
            return map_list;
        }

        public void setMap_list(List<MapListBean> map_list) {
            this.map_list = map_list;
        }

        /**
         * One mapping: input_cmd lists the input codes and output_cmd the commands it produces;
         * key_type and direction_type stay 0 when absent.
         */
        public static class MapListBean {
            private int key_type;
            private int direction_type;
            private List<Integer> input_cmd;
            private List<OutputCmdBean> output_cmd;

            public int getKey_type() {
                return key_type;
            }

            public void setKey_type(int key_type) {
                this.key_type = key_type;
            }

            public int getDirection_type() {
                return direction_type;
            }

            public void setDirection_type(int direction_type) {
                this.direction_type = direction_type;
            }

            public List<Integer> getInput_cmd() {
                return input_cmd;
            }

            public void setInput_cmd(List<Integer> input_cmd) {
                this.input_cmd = input_cmd;
            }

            public List<OutputCmdBean> getOutput_cmd() {
                return output_cmd;
            }

            public void setOutput_cmd(List<OutputCmdBean> output_cmd) {
                this.output_cmd = output_cmd;
            }

            /**
             * Holds only a command code list; it is a different class from the OutputCmdBean
             * nested in KeyMapNewBean, which adds output_type, so code naming one must use its
             * full nesting.
             */
            public static class OutputCmdBean {
                private List<Integer> cmd;

                public List<Integer> getCmd() {
                    return cmd;
                }

                public void setCmd(List<Integer> cmd) {
                    this.cmd = cmd;
                }

            }
        }
    }
    /**
     * Same input_type and map_list shape as KeyMapBean, but its MapListBean is a different type
     * with click fields.
     */
    public static class KeyMapNewBean {
        private int input_type;
        private List<MapListBean> map_list;

        public int getInput_type() {
            return input_type;
        }

        public void setInput_type(int input_type) {
            this.input_type = input_type;
        }

        public List<MapListBean> getMap_list() {
            return map_list;
        }

        public void setMap_list(List<MapListBean> map_list) {
            this.map_list = map_list;
        }

        public static class MapListBean {
            private int clickType;
            /**
             * Boxed, so it is null when the JSON omits it, unlike clickType, which then reads 0;
             * unboxing it without a null check throws NullPointerException.
             */
            private Long longClickTimeOut;
            private List<Integer> input_cmd;
            /**
             * Grouped outputs, each tagged with rspType and carrying its own command list.
             */
            private List<OutputBean> output;

            public int getClickType() {
                return clickType;
            }

            public void setClickType(int clickType) {
                this.clickType = clickType;
            }

            public Long getLongClickTimeOut() {
                return longClickTimeOut;
            }

            public void setLongClickTimeOut(Long longClickTimeOut) {
                this.longClickTimeOut = longClickTimeOut;
            }

            public List<Integer> getInput_cmd() {
                return input_cmd;
            }

            public void setInput_cmd(List<Integer> input_cmd) {
                this.input_cmd = input_cmd;
            }

            public List<OutputBean> getOutput() {
                return output;
            }

            public void setOutput(List<OutputBean> output) {
                this.output = output;
            }

            public static class OutputBean {
                private int rspType;
                private List<OutputCmdBean> output_cmd;

                public int getRspType() {
                    return rspType;
                }

                public void setRspType(int rspType) {
                    this.rspType = rspType;
                }

                public List<OutputCmdBean> getOutput_cmd() {
                    return output_cmd;
                }

                public void setOutput_cmd(List<OutputCmdBean> output_cmd) {
                    this.output_cmd = output_cmd;
                }

                /**
                 * output_type tags one command list of an output; absent means 0.
                 */
                public static class OutputCmdBean {
                    private int output_type;
                    private List<Integer> cmd;

                    public int getOutput_type() {
                        return output_type;
                    }

                    public void setOutput_type(int output_type) {
                        this.output_type = output_type;
                    }

                    public List<Integer> getCmd() {
                        return cmd;
                    }

                    public void setCmd(List<Integer> cmd) {
                        this.cmd = cmd;
                    }

                }
            }
        }
    }
}
