/*
 * Returns a fixed UI string for a message id in one of four languages picked from the default
 * locale's language code. Codes starting "ko" use column 0, "ja" column 2, "zh" column 3, and all
 * others column 1; for example "ja_JP" yields 2.
 */
package com.admixer.core;

import java.util.Locale;

public class LangResManager {
    public static enum MsgId {
        OK,
        Update,
        Close,
        Review,
        Open,
        Download,
        Cancel,
        NotToday,
        NoTStore,
    }

    /**
     * Rows are indexed by MsgId ordinal, so row order must follow the enum, and each constant
     * needs a row of four entries or getMessage throws ArrayIndexOutOfBoundsException.
     */
    static String[][] messageList = {
            {"닫기", "OK", "閉じる", "关闭"},
            {"업데이트", "Update Now", "アップデート", "更新"},
            {"닫기", "Later", "閉じる", "关闭"},
            {"리뷰남기기", "Rate Now", "レビューを書く", "发表评论"},
            {"열기", "Open", "開く", "开盘"},
            {"다운로드", "Install", "ダウンロード", "下载"},
            {"취소", "Later", "キャンセル", "取消"},
            {"오늘 더 이상 보지 않기", "Don't show this message again today", "今日はもう表示しない", "今天, 要停止"},
            {"T-Store 클라이언트가 설치되어 있지 않습니다.", "No T-Store Client", "No T-Store Client", "No T-Store Client"},
    };

    public static String getMessage(MsgId id) {
        int idx = id.ordinal();
        int langIdx = getLanguageIndex();
        return messageList[idx][langIdx];
    }

    static int getLanguageIndex() {
        Locale loc = Locale.getDefault();
        String lang = loc.getLanguage();
        return lang.startsWith("ko") ? 0 : lang.startsWith("ja") ? 2 : lang.startsWith("zh") ? 3 : 1;
    }
}
