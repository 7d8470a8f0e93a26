/*
 * Calls functions defined in the page shown by the shared WebInterfaceHelper.mWebView by loading
 * javascript: URLs, and does nothing when that WebView is null. Most string arguments go through
 * jsString so they arrive as JavaScript string literals. The boolean-based calls pick between two
 * fixed words, and the int calls insert the number directly. goBack first tries the WebView's own
 * history, and loadUrl forwards any URL unchanged.
 */
package com.beldano.umgrit.web;

import android.webkit.WebView;

public class JsMethodCenter {

    private static String jsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('\'');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                // %04x gives four lowercase hex digits, which covers every char value up to
                // 0xffff.
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    public static void reserveGroupPlace(String content){

        // Read on each call, so whichever WebView the helper holds at that moment receives the
        // script.
        WebView wbWebview = WebInterfaceHelper.mWebView;

        if(wbWebview!=null){
            wbWebview.loadUrl("javascript:reserveGroupPlace("+jsString(content)+")");
        }

    }

    public static void reservePlace(String content){

        WebView wbWebview = WebInterfaceHelper.mWebView;

        if(wbWebview!=null){
            wbWebview.loadUrl("javascript:reservePlace("+jsString(content)+")");
        }

    }

    public static void reservePoint(String content){

        WebView wbWebview = WebInterfaceHelper.mWebView;

        if(wbWebview!=null){
            wbWebview.loadUrl("javascript:reservePoint("+jsString(content)+")");
        }

    }

    public static void reserveGroupPoint(String content){

        WebView wbWebview = WebInterfaceHelper.mWebView;

        if(wbWebview!=null){
            wbWebview.loadUrl("javascript:reserveGroupPoint("+jsString(content)+")");
        }

    }

    public static void endAudio(){

        WebView wbWebview = WebInterfaceHelper.mWebView;

        if(wbWebview!=null){
            wbWebview.loadUrl("javascript:endAudio()");
        }

    }

    public static void endGroupAudio(){

        WebView wbWebview = WebInterfaceHelper.mWebView;

        if(wbWebview!=null){
            wbWebview.loadUrl("javascript:endGroupAudio()");
        }

    }

    public static void startAnother(){

        WebView wbWebview = WebInterfaceHelper.mWebView;

        if(wbWebview!=null){
            wbWebview.loadUrl("javascript:startAnother()");
        }

    }

    public static void getWxData(String content){

        WebView wbWebview = WebInterfaceHelper.mWebView;

        if(wbWebview!=null){
            wbWebview.loadUrl("javascript:getWxData("+jsString(content)+")");
        }
    }

    public static void getBindWxData(String content){

        WebView wbWebview = WebInterfaceHelper.mWebView;

        if(wbWebview!=null){
            wbWebview.loadUrl("javascript:getBindWxData("+jsString(content)+")");
        }
    }

    public static void goBack(){

        WebView wbWebview = WebInterfaceHelper.mWebView;

        if(wbWebview!=null){
            // When the WebView has back history it navigates back natively; only when there is
            // none is the choice left to the page's goBack function.
            if(wbWebview.canGoBack()){
                wbWebview.goBack();
            }else {
                wbWebview.loadUrl("javascript:goBack()");
            }
        }
    }

    public static void hungupType(boolean isVideo){

        WebView wbWebview = WebInterfaceHelper.mWebView;

        if(wbWebview!=null){
            // isVideo true sends 'video' and false sends 'voice', as a quoted literal.
            wbWebview.loadUrl("javascript:hungupType('"+(isVideo?"video":"voice")+"')");
        }
    }

    public static void refuseVideo(){

        WebView wbWebview = WebInterfaceHelper.mWebView;

        if(wbWebview!=null){
            wbWebview.loadUrl("javascript:refuseVideo()");
        }
    }

    public static void answerType(boolean isVideo){

        WebView wbWebview = WebInterfaceHelper.mWebView;

        if(wbWebview!=null){
            wbWebview.loadUrl("javascript:answerType('"+(isVideo?"video":"voice")+"')");
        }
    }

    public static void androidOrIos(){

        WebView wbWebview = WebInterfaceHelper.mWebView;

        if(wbWebview!=null){
            wbWebview.loadUrl("javascript:androidOrIos()");
        }
    }

    /**
     * The int is concatenated as a number literal, e.g. 3 yields javascript:getWxPayData(3).
     */
    public static void getWxPayData(int data){

        WebView wbWebview = WebInterfaceHelper.mWebView;

        if(wbWebview!=null){

            wbWebview.loadUrl("javascript:getWxPayData("+data+")");

        }
    }

    public static void init(){

        WebView wbWebview = WebInterfaceHelper.mWebView;

        if(wbWebview!=null){

            wbWebview.loadUrl("javascript:init()");

        }
    }

    public static void getAliPayData(String data){

        WebView wbWebview = WebInterfaceHelper.mWebView;

        if(wbWebview!=null){

            // data is placed into the call without jsString, so the page receives it as raw
            // JavaScript text such as a number or object literal.
            wbWebview.loadUrl("javascript:getAliPayData("+data+")");

        }
    }

    public static void getFaceData(String number){
        System.out.println("getFaceData--------------------------->number = "+number);

        WebView wbWebview = WebInterfaceHelper.mWebView;
        if(wbWebview!=null){

            wbWebview.loadUrl("javascript:getFaceData("+number+")");

        }

    }

    public static void restartAppLogin(String content){

        System.out.println("restartAppLogin-------------------------------------->content = "+content);

        WebView wbWebview = WebInterfaceHelper.mWebView;
        if(wbWebview!=null){

            // Built once so the exact script can be printed before it is loaded.
            String js = "javascript:restartAppLogin("+jsString(content)+")";
            System.out.println("restartAppLogin---------------------->js = "+js);
            wbWebview.loadUrl(js);

        }
    }

    public static void getKeyBoardHei(int hei){
        WebView wbWebview = WebInterfaceHelper.mWebView;

        if(wbWebview!=null){

            wbWebview.loadUrl("javascript:getKeyBoardHei("+hei+")");

        }
    }

    public static void hideKeyBoard(){
        WebView wbWebview = WebInterfaceHelper.mWebView;

        if(wbWebview!=null){

            wbWebview.loadUrl("javascript:hideKeyBoard()");

        }
    }

    public static void onPermissionResult(String message, String content,String fromPush){

        WebView wbWebview = WebInterfaceHelper.mWebView;

        if(wbWebview!=null){

            // Three arguments, each escaped separately and joined by commas in message, content,
            // fromPush order.
            wbWebview.loadUrl("javascript:onPermissionResult("+jsString(message)+","+jsString(content)+","+jsString(fromPush)+")");

        }
    }

    /**
     * The URL is loaded as given, with no javascript: prefix added, so it can be a page address or
     * a prepared script.
     */
    public static void loadUrl(String url){

        WebView wbWebview = WebInterfaceHelper.mWebView;

        if(wbWebview!=null){

            wbWebview.loadUrl(url);

        }
    }
}
