package com.zennedor.baselib.update.update_app;

/**
 * 版本信息，update 为 "Yes" 时有新版本
 */
public class UpdateAppBean {
    private String update;
    private String new_version;
    private String apk_file_url;
    private String update_log;
    private String target_size;
    //强制更新
    private boolean constraint;

    public boolean isUpdate() {
        return "Yes".equalsIgnoreCase(update);
    }

    public String getNew_version() {
        return new_version;
    }

    public String getApk_file_url() {
        return apk_file_url;
    }

    public String getUpdate_log() {
        return update_log;
    }

    public String getTarget_size() {
        return target_size;
    }

    public boolean isConstraint() {
        return constraint;
    }
}
