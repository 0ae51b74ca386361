package com.admixer.core;

/**
 * Dialog kinds. Notice is the fallback for unknown type strings.
 */
enum DialogType{
	Notice,			//일반 공지
	Update,			//업데이트 권장
	Review,			//리뷰
	WebLanding,		//웹 링크
	Download		//어플 다운로드
}
