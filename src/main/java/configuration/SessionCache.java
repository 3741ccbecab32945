/*
 * Keeps the loaded instance and user in one file in the app's files folder, written with Java
 * serialization, so the app can open without a connection. save writes the instance and then the
 * user, and load reads them back in that same order into a new SessionCache, whose instance field
 * comes from ConfigurationData. load returns null when the file is absent or when any read or cast
 * fails.
 */
package configuration;

import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvplay.EitvApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Instancia e usuario salvos para abrir o app sem conexao
 */
public class SessionCache extends ConfigurationData {

    public User user;

    private static File file() {
        return new File(EitvApplication.getApplication().getFilesDir(), "session_cache");
    }

    public static void save(Instance instance, User user) {
        // Any failure to write is printed and not passed on, so callers can't tell whether the
        // session was kept.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file()))) {
            out.writeObject(instance);
            out.writeObject(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clear() {
        // With the file gone, the next load returns null.
        file().delete();
    }

    public static SessionCache load() {
        if (!file().exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file()))) {
            SessionCache cache = new SessionCache();
            cache.instance = (Instance) in.readObject();
            cache.user = (User) in.readObject();
            return cache;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
