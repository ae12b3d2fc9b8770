/*
 * Enumerates cloud-game reporting events, each pairing a group id and an event id with a Chinese
 * display name, and declares three int status codes that the comments tie to download progress,
 * rendering and UUID readiness.
 */
package com.game.usdk.plugin.cloudgame.data;

/**
 * 云游戏事件枚举
 */
public enum CloudGameEvent {

    /**
     * SDK 事件
     */
    // SDK 初始化
    SDK_INIT(200, 20001, "云游戏SDK初始化"),

    /**
     * 云游戏事件
     */
    // 云端启动
    REMOTE_START(201, 20101, "云端云游戏-启动"),
    // 开始渲染画面
    REMOTE_START_RENDER(201, 20102, "云端云游戏-开始渲染画面"),
    // 获取 uuid
    REMOTE_START_UUID(201, 20103, "云端云游戏-获取UUID"),
    // 下载开始（进度1%）
    REMOTE_PROGRESS_START(201, 20104, "云端云游戏-下载开始，进度1%"),
    // 下载进度10%
    REMOTE_PROGRESS_10(201, 20105, "云端云游戏-下载进度10%"),
    // 下载进度50%
    REMOTE_PROGRESS_50(201, 20106, "云端云游戏-下载进度50%"),
    // 下载进度80%
    REMOTE_PROGRESS_80(201, 20107, "云端云游戏-下载进度80%"),
    // 下载完成
    REMOTE_PROGRESS_DONE(201, 20108, "云端云游戏-下载完成"),

    /**
     * 本地完整端 事件
     */
    // 本地启动
    LOCAL_RUN_START(202, 20201, "本地完整端-启动"),

    /**
     * 错误事件
     */
    SDK_ERROR(203, 20301, "云端云游戏 SDK错误");

    /**
     * 状态码 2583 表示下载进度
     */
    public static final int CLOUD_STATUS_CODE_PROGRESS = 2583;
    /**
     * 状态码 2040 表示画面渲染
     */
    public static final int CLOUD_STATUS_CODE_RENDER = 2040;
    /**
     * 状态码 2058 表示此时可获取 uuid
     */
    public static final int CLOUD_STATUS_CODE_UUID = 2058;

    /**
     * Several constants share one pid; each cid here equals pid × 100 plus a running number, e.g.
     * REMOTE_PROGRESS_10 is 201 × 100 + 5 = 20105.
     */
    private int pid;  // 事件分组
    private int cid; // 对应ID
    private String name; // 事件名

    /**
     * The three private fields are assigned only here, so each constant's values stay fixed.
     */
    CloudGameEvent(int pid, int cid, String name) {
        this.pid = pid;
        this.cid = cid;
        this.name = name;
    }

    public int getPid() {
        return pid;
    }

    public int getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // For SDK_INIT this yields CloudGameEvent{pid=200, cid=20001, name='云游戏SDK初始化'}.
        return "CloudGameEvent{" +
                "pid=" + pid +
                ", cid=" + cid +
                ", name='" + name + '\'' +
                '}';
    }

}
