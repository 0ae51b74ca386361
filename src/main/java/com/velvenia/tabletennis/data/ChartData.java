/*
 * Holds app-wide constants and shared state: string keys, three fixed tables of three-string rows,
 * column indexes into those rows, and four static SongInfo lists. The lists are plain public
 * statics, so every reader sees the same instance, and two of them back the grid adapters.
 */
package com.velvenia.tabletennis.data;

import java.util.ArrayList;

public class ChartData {
	public static final String KEY="YOUR_KEY";  
	public static final String ADMIX_KEY="YOUR_ADMIX_KEY";
	public static final String MARKET_URL = "market://details?id=";
	
	/**
	 * Column indexes for a row of the tables below, so row[VIDEO_ID] reads the third string of a
	 * row.
	 */
	public static final int SONG_NAME=0;
	public static final int SINGER_NAME=1;
	public static final int VIDEO_ID=2;
	
	public static final int FIRTST_GET_CHART_NUMBER=1;

	/**
	 * Declared without initializers, so each list is null until some code assigns it; GridAdapter
	 * reads songInfoGrid and GridAdapter2 reads songInfoGrid2.
	 */
	public static ArrayList<SongInfo> gridSongInfoChartList;
	public static ArrayList<SongInfo> gridSongInfoChartList2;
	public static ArrayList<SongInfo> songInfoGrid;
	public static ArrayList<SongInfo> songInfoGrid2;
	
	/**
	 * Unlike the other constants this int is not final, so any code can change it at run time.
	 */
	public static int INFORMATION = 5;
	
	/**
	 * Eighteen rows of three strings each; the trailing comma after the last row adds no element.
	 */
	public static final String[][] GRID_SONG_INFO = {
		{"T-one 탁구 수비수 레슨", "PL8nQm58dOh1i5fnO3r_YJMkMF0UEEP1S7", "VwXenG7Ew1Y"},
		{"[윤홍근] 서브, 리시브 강의", "PL8nQm58dOh1iJFNzWNIpaPtW42CPqHHnv", "4pPF3SvW__c"},
		{"이금소 파헤치기", "PL8nQm58dOh1hIs9FXWNBZiBRK2zsf_Erq", "xhVxbvfIv90"},
		{"윤홍근 강의", "PL8nQm58dOh1hD9mVtoeMI8Ni3pL94fUFH", "1NRnjmixGIg"},
		{"티원] 정가람 강의", "PL8nQm58dOh1heAFPYb2DWFVLR5GuX37pS", "sl6UavUXGMM"},
		{"유남규 탁구레슨", "PL9NJj8pFbzwzaAlTHWi_mF4baOPjtZkNa", "ljRJrCbmU8U"},
		{"오상은 탁구 강좌", "PLqzu2vEauXEcG2BkXOyQydNbZD6usfgN8", "mgFq220J-gE"},
		{"유승민 탁구강좌", "PLUdd5IMLpM8oSF0EYOoQbAQbFGSG79b1H", "jLASU_azKzI"},
		{"현정화 탁구레슨", "PL07Akv_rQZ69LApf1DqJv29AhiVRA9yGy", "0JN8m-zeaxI"},
		{"김정훈 탁구 레슨", "PLGOhPLDsvCQKNO2pIxw-aYA08BeSaB0qq", "0ZAkLohu1Eg"},
		{"새롱이의 탁구교실", "PL9NJj8pFbzww080aSxw_Z7S82D04U-Ura", "XAQyBrmSTq0"},
		{"기술영상 Skill", "PL9NJj8pFbzwx2-pabFaBxcdyVolaG_-h9", "bViivzPDshg"},
		{"임창국의 핑펑타임", "PLWDhlcoh8mpBAcccQxasoWLgCbdT8kdWi", "_J22GbKfTH4"},
		{"황세준 기술 시연", "PLxC8W-bSY5kZGnw0kqY7014XeDwjjklsi", "yAx3RtvXQDk"},
		{"황세준 원 포인트 레슨", "PLxC8W-bSY5kYOK_VyUBZIAT3VoDULDhNx", "pfWDvYP3MhY"},
		{"황세준 클럽 레슨", "PLxC8W-bSY5kaQT-xjyngqX2oDNsVcGwDE", "kNwh_Aiw20Y"},
		{"황세준 쉐이크 레슨", "PLxC8W-bSY5kY6QKiq0A8B-9YfS7IamAri", "AfEAoQqlxHI"},
		{"황세준 펜홀더 레슨", "PLxC8W-bSY5kbIL1OHJo_w2bmVxtdkaeyY", "tzj5W9PCY04"},
		
	};
	
	/**
	 * Eight rows in the same three-string layout as GRID_SONG_INFO, with the same trailing comma.
	 */
	public static final String[][] GRID_SONG_INFO2 = {
		{"2019 경기영상", "PL8nQm58dOh1htDk5V04FC8A3iuNdqIaP1", "iUMphkTzY0w"},
		{"2018 Korea Open", "PL8nQm58dOh1j4CkAyDtuxXFVa3Bw6DEPw", "Ukq_1aAVMCw"},
		{"2018 아시안게임", "PLZHnfb1FRV8Hu7bYQMcVNCnVluQ-i9m5N", "eOQJASGwluo"},
		{"ITTF 선수 시합 영상", "PLZHnfb1FRV8FMn3RO4n-OfFaelwk1cSa1", "0Yj_GaaIC9E"},
		{"레전드 선수 시합 영상", "PLZHnfb1FRV8EGYYebKl971vVFBfOBpN-V", "gf2O0sumhpQ"},
		{"엘리트 선수 경기", "PLUVXkK2xJl-CNdrqivFDFC94VShEwK-T6", "AFmzKis6jPU"},
		{"[티원]시합영상", "PL8nQm58dOh1h96gJ6QOBn8ogwg57EgHiW", "Ge2iydZ1cj4"},
		{"[M&L]선수들시합영상", "PL8nQm58dOh1iiD-6pHgk7X5RtD3sW5wUv", "zYegWQtb1bI"},
		
	};
	
	
	/**
	 * Same three-column shape, eleven rows.
	 */
	public static final String[][] VIDEO_GRID_INFO3 = {
		{"","",""},
		{"","",""},
		{"","",""},
		{"","",""},
		{"","",""},
		{"","",""},
		{"","",""},
		{"","",""},
		{"","",""},
		{"","",""},
		{"","",""},
	};
}
