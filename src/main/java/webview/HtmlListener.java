package webview;

/**
 * Eventos de uma pagina HTML mostrada pelo app; cada tela ouve so os que usa
 */
public interface HtmlListener {

    /** Um link da pagina foi seguido */
    default void onUrlSelected(String url) {
    }

    /** A pagina comecou a carregar a url */
    default void onUrlLoading(String url) {
    }

    default void onPageFinished() {
    }

    /** O HTML mostrado pelo fragmento */
    default void onHtmlLoaded(String html) {
    }

    default void onTitleChanged(String title) {
    }

    /** A pagina pediu para voltar */
    default void onBackRequested() {
    }
}
