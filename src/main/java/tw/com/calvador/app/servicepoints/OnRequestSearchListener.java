package tw.com.calvador.app.servicepoints;

/**
 * Callbacks for requesting keyword or option searches and clearing keywords.
 */
interface OnRequestSearchListener {

    void onRequestKeywordSearch(String keyword);
    void onRequestOptionSearch();
    void onKeywordClean();
}
