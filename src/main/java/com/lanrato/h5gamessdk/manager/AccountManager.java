/*
 * Holds the SDK's login-mode switches and the list of remembered accounts in a lazily created
 * singleton. Accounts are stored twice: as JSON in the file NAME_ACCOUNT_FILE and under
 * NAME_ACCOUNT_SP_KEY in the account preferences. initAccount reads both copies and either adopts
 * one list or merges them. addAccount, removeAccount and addAccounts update the list on a
 * background pool and rewrite both copies through accountList2Json. The file is read and written
 * through SDKAppManager's context cast to Activity; exceptions there are caught and printed.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.activity.AccountCancelActivity;
import com.lanrato.h5gamessdk.model.Account;
import com.gamesdk.baselibs.images.FileUtils;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ZipString;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账号相关Manager
 *
 */
public class AccountManager {
    /**
     * Name of the file that holds the file copy of the account list.
     */
    private static final String NAME_ACCOUNT_FILE = "37sdk.info";
    private static AccountManager instance; // 单例
    private boolean isGuestSDK = true;// 默认保留guest模式
    private boolean isShowLogo = false;// 默认不显示logo
    private boolean isBSModel = false;// 默认不使用BS模型
    private boolean isNoLogoAndFloatStyle = false;// 默认不开启logo和float样式
    private boolean isOnlyPhoneLogin = false;// 默认不只使用手机号登录
    private boolean isNoFastReg = false; // 默认不强制关闭快速注册
    private boolean fxWechatModel = false;
    /**
     * List last read from the file. getAccountsList skips storage while this or accountsList has
     * entries.
     */
    private List<Account> accountsListFormSDCard;// sdcard中的账号
    /**
     * Current in-memory list. initAccount and addAccounts replace the reference, while addAccount
     * and removeAccount edit it in place.
     */
    private List<Account> accountsList = new ArrayList<>();
    /**
     * Cached thread pool that runs every list write, so callers return before the file and
     * preferences are updated.
     */
    private ThreadPoolExecutor executor = null;

    private static final String NAME_ACCOUNT_SP_KEY = "sq_sp_accounts";
    /**
     * Held in memory only; nothing here persists it.
     */
    private String wechatAccountCancelCheckData;

    private AccountManager() {
        executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    public boolean isGuestModel() {
        Logger.i("SDK is Guest model: " + isGuestSDK);
        return isGuestSDK;
    }

    public void setGuestModel(boolean isEnable) {
        Logger.d("set SDK model,has guest: " + isEnable);
        this.isGuestSDK = isEnable;
    }

    public void setLogoModel(boolean isEnable) {
        Logger.d("set SDK model,has logo: " + isEnable);
        this.isShowLogo = isEnable;
        // Also forwarded to ThirdLoginManager so both keep the same logo setting.
        ThirdLoginManager.getInstance().setIsShowLogo(isEnable);
    }

    public boolean isShowLogo() {
        Logger.i("SDK isShowLogo: " + this.isShowLogo);
        return this.isShowLogo;
    }

    public void setBSModel(boolean bsMode) {
        Logger.d("set isBSModel: " + bsMode);
        isBSModel = bsMode;
    }

    public boolean isBSModel() {
        return isBSModel;
    }

    public boolean isNoLogoAndFloatStyle() {
        return isNoLogoAndFloatStyle;
    }

    public void setNoLogoAndFloatStyle(boolean noLogoAndFloatStyle) {
        isNoLogoAndFloatStyle = noLogoAndFloatStyle;
    }

    public void setOnlyPhoneLogin(boolean onlyPhoneLogin) {
        this.isOnlyPhoneLogin = onlyPhoneLogin;
    }

    public boolean isOnlyPhoneLogin() {
        return isOnlyPhoneLogin;
    }

    public void setNoFastReg(boolean isNoFastReg) {
        this.isNoFastReg = isNoFastReg;
    }

    public boolean isNoFastReg() {
        return isNoFastReg;
    }

    public boolean isFxWechatModel() {
        return fxWechatModel;
    }

    public void setFxWechatModel(boolean fxWechatModel) {
        this.fxWechatModel = fxWechatModel;
    }

    /**
     * 检测账号是否需要合并
     */
    public void initAccount() {
        try {
            Logger.i("[AccountManager] 检测账号是否需要合并");
            long start = System.currentTimeMillis();
            // There are four cases. File only: adopt it. Both: merge in the background.
            // Preferences only: adopt them. Neither: return and leave accountsList as it is.
            accountsListFormSDCard = getAccountsListFormSDCard();
            accountListFromSP = getAccountsListFormSP();
            if (accountsListFormSDCard.size() > 0) {
                if (accountListFromSP.size() <= 0) {
                    Logger.i("State1 ==> return accountsListFormSDCard");
                    accountsList = accountsListFormSDCard;
                } else {
                    Logger.i("State2 ==> [AccountManager] 检测到异帐号，合并处理中");
                    Logger.i("accountListFromSDCard长度: " + accountsListFormSDCard.size() + ", accountListFromSP长度：" + accountListFromSP.size());
                    // In the merge case accountsList is replaced only when the background task
                    // finishes, so reads right after initAccount still see the previous list.
                    addAccounts(SDKAppManager.getInstance().getContext(), accountListFromSP, accountsListFormSDCard);
                }
            } else {
                if (accountListFromSP.size() <= 0) {
                    Logger.i("State4 ==> return list");
                    return;
                } else {
                    Logger.i("State3 ==> return accountsListFormSP");
                    accountsList = accountListFromSP;
                }
            }
            Logger.i("帐号处理完毕，耗时3：" + (System.currentTimeMillis() - start) + "ms");
        } catch (Exception e) {
            Logger.e("[AccountManager] 检测到异帐号，合并异常！！！ 请注意检查log");
            e.printStackTrace();
        }
    }

    /**
     * 两个list进行合并
     * 注意：如果两个list中有重复的帐号，最终保留的时accountListFromSDCard中的帐号
     */
    public void addAccounts(final Context context, final List<Account> accountListFromSP, final List<Account> accountListFromSDCard) {
        if (accountListFromSP == null || executor == null)
            return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                // Example: the preferences hold [a, b] and the file holds [b, c]. removeAll leaves
                // [a], and addAll gives [a, b, c], so b comes from the file. Matching uses
                // Account.equals.
                accountListFromSP.removeAll(accountListFromSDCard);
                accountListFromSP.addAll(accountListFromSDCard);
                // accountList2Json also writes the result to the preferences, so both stores end
                // up with the merged list.
                String data = accountList2Json(context, accountListFromSP);
                try {
                    FileUtils.saveFile((Activity) SDKAppManager.getInstance().getContext(), NAME_ACCOUNT_FILE, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Published only after both writes have been attempted.
                accountsList = accountListFromSP;
                Logger.i("合并帐号addAccounts，耗时: " + (System.currentTimeMillis() - start));
            }
        });
    }

    public void addAccount(final Context context, final Account account) {
        if (account == null || executor == null)
            return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Works on the shared list itself, not a copy.
                List<Account> list = accountsList;
                for (Account a : list) {
                    // Matching is by name, so adding an account with a new password replaces the
                    // old entry. The loop breaks after the first match, so at most one entry is
                    // removed.
                    if (a.getName().equals(account.getName())) {
                        if (list.remove(a)) {
                            Logger.d("addAccount(), " + a.getName() + " 命中，被删除");
                        } else {
                            Logger.w("addAccount(), " + a.getName() + " 未命中，list不变");
                        }
                        break;
                    }
                }
                // Index 0 puts the latest account at the head of the list.
                list.add(0, account);
                String json = accountList2Json(context, list);
                try {
                    FileUtils.saveFile((Activity) SDKAppManager.getInstance().getContext(), NAME_ACCOUNT_FILE, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除帐号
     *
     * @param account 删除的account
     */
    public void removeAccount(final Context context, final Account account) {
        if (account == null || executor == null)
            return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<Account> list = accountsList;
                // Removal uses Account.equals, unlike the name match in addAccount. Both stores
                // are rewritten even when nothing was removed.
                if (list.remove(account)) {
                    Logger.i("removeAccount(), " + account.getName() + " 命中，被删除");
                }
                String json = accountList2Json(context, list);
                try {
                    FileUtils.saveFile((Activity) SDKAppManager.getInstance().getContext(), NAME_ACCOUNT_FILE,
                            json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public List<Account> getAccountsList(Context context) {
        List<Account> resultList = accountsList;
        // Falls back to storage only when both the current list and the cached file list are
        // empty: first the file, then the preferences if the file is empty. The result is returned
        // without being stored in accountsList.
        if ((resultList == null || resultList.size() <= 0) && (accountsListFormSDCard == null || accountsListFormSDCard.size() <= 0)) {
            resultList = getAccountsListFormSDCard();
            accountsListFormSDCard = resultList;
            if (accountsListFormSDCard.size() <= 0) {
                resultList = getAccountsListFormSP();
                accountListFromSP = resultList;
            }
        }
        return resultList;
    }

    private List<Account> getAccountsListFormSDCard() {
        return parseAccountJson2List(getAccountsInfoJsonFromSDCard());
    }

    private List<Account> accountListFromSP;
    private List<Account> getAccountsListFormSP() {
        return parseAccountJson2List(getAccountsInfoJsonFromSP());
    }

    private String getAccountsInfoJsonFromSDCard() {
        String data = "";
        try {
            // Any failure leaves data empty, which parses to an empty list.
            data = FileUtils.readFile((Activity) SDKAppManager.getInstance().getContext(), NAME_ACCOUNT_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
    private String getAccountsInfoJsonFromSP() {
        SharedPreferences preferences = getAccountPreferences(SDKAppManager.getInstance().getContext());
        String data = preferences.getString(NAME_ACCOUNT_SP_KEY, "");
        return data;
    }

    private List<Account> parseAccountJson2List(String json) {
        long start = System.currentTimeMillis();
        List<Account> accounts = new ArrayList<>();
        // Null or empty input returns an empty list. On a parse error, the accounts read before
        // the failure are still returned.
        if (TextUtils.isEmpty(json)) {
            return accounts;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray accountsJsonArray = jsonObject.optJSONArray("accounts");
            if (accountsJsonArray.length() > 0) {
                for (int i = 0; i < accountsJsonArray.length(); i++) {
                    JSONObject accountJsonObject = (JSONObject) accountsJsonArray.get(i);
                    String name = accountJsonObject.optString("name", "");
                    String pwd = accountJsonObject.optString("pwd", "");
                    // The stored password passes through ZipString.zipString2Json before it is
                    // held in Account; accountList2Json applies json2ZipString on the way out.
                    String zipPwd = ZipString.zipString2Json(pwd);
                    accounts.add(new Account(name, zipPwd));
                }
            }
            Logger.i("parseAccountJson2List 长度：" + accountsJsonArray.length() + "耗时：" + (System.currentTimeMillis() - start) + "ms");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accounts;
    }

    /**
     * Besides returning the JSON text, this always saves it to the preferences under
     * NAME_ACCOUNT_SP_KEY. If building fails, an empty string is both saved and returned.
     */
    public String accountList2Json(Context context, List<Account> list) {
        String result = "";
        try {
            JSONObject json = new JSONObject();
            JSONArray accounts = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject account = new JSONObject();
                String name = list.get(i).getName();
                String pwd = list.get(i).getPwd();
                String zipPwd = ZipString.json2ZipString(pwd);
                account.put("name", name);
                account.put("pwd", zipPwd);
                accounts.put(account);
            }
            json.put("accounts", accounts);
            result = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor edit = getAccountPreferences(context).edit();
        edit.putString(NAME_ACCOUNT_SP_KEY, result);
        // apply commits to memory at once and writes to disk asynchronously.
        edit.apply();
        return result;
    }

    /**
     * 设置平台账号信息
     *
     * @param context context
     * @param key     key
     * @param value   value
     */
    public static void setAccountInfo(Context context, String key, String value) {
        // Writes into the same preferences that hold the account list, so a key equal to
        // NAME_ACCOUNT_SP_KEY would overwrite that list.
        SharedPreferences.Editor accountPreferencesEdit = getAccountPreferences(context).edit();
        accountPreferencesEdit.putString(key, value);
        accountPreferencesEdit.apply();
    }

    private static SharedPreferences getAccountPreferences(Context context) {
        return ApplicationPrefUtils.getAccountPreferences(context);
    }

    /**
     * @param context 上下文
     * @param key     取值的key
     * @param def     当没有key时，用def替代
     */
    public static String getAccountInfo(Context context, String key, String def) {
        SharedPreferences accountPreferences = getAccountPreferences(context);
        String result = "";
        result = accountPreferences.getString(key, def);
        return result;
    }

    public static Bundle getAccountBundle(Context context) {
        SharedPreferences preferences = getAccountPreferences(context);
        // Every stored value, of any type, becomes a string through String.valueOf. The
        // account-list JSON is included as well.
        Map<String, ?> map = preferences.getAll();
        Bundle result = new Bundle();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            result.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return result;
    }

    /**
     * 跳转到注销页
     */
    public void cancelAccount(Context context) {
        Intent intent = new Intent(context, AccountCancelActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public String getWechatAccountCancelCheckData() {
        return wechatAccountCancelCheckData;
    }

    public void setWechatAccountCancelCheckData(String data) {
        this.wechatAccountCancelCheckData = data;
    }
}
