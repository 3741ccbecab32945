package configuration;

import com.telraren.eitvcloudapi.model.instance.Instance;

/**
 * Configuracao salva da ultima sessao (a instancia carregada)
 */
public class ConfigurationData {

    public Instance instance;

    /**
     * Reads the saved file on each call. Returns null when nothing is saved or the file can't be
     * read.
     */
    public static ConfigurationData getInstance() {
        return SessionCache.load();
    }
}
