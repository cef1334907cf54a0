package com.zalbetro.jmcertlib.listener;

import com.zalbetro.jmcertlib.beans.Beans_JVOCAINFO_DATA;

/**
 * Callbacks for certification and info requests; network_start and network_finish bracket a server
 * exchange.
 */
public interface JMBookCertListener {

    /**
     * 인증 여부에 따른 콜백함수
     *
     * @param isCert 인증 여부
     */
    void cert(boolean isCert);

    /**
     * key 등록 결과에 대한 콜백함수
     *
     * @param resultCode 결과 코드
     */
    void addKeyComplete(String resultCode);

    /**
     * JVOCAINFO 정보를 가져온 뒤 호출되는 콜백함수
     *
     * @param data 가져온 정보
     */
    void LoadInfoComplete(Beans_JVOCAINFO_DATA data);

    /**
     * 메세지 오류일 경우
     *
     * @param str 에러메세지
     */
    void msgError(String str);

    /**
     * 서버통신이 종료되었을 경우
     */
    void network_finish();

    /**
     * 서버통신을 시작할 경우
     */
    void network_start();

    /**
     * 파싱 오류일 경우 에러메세지
     *
     * @param str 에러메세지
     */
    void parseError(String str);

    /**
     * 서버 오류일 경우 에러메세지
     *
     * @param str 에러메세지
     */
    void serverError(String str);

}
