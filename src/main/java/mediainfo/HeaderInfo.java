package mediainfo;

import com.telraren.eitvcloudapi.model.Property;

import java.util.List;

/**
 * What the header of a channel or playlist shows: its name, number of medias (-1: none shown), description and HTML
 * description (callers also pass its kind and custom properties, which it doesn't show).
 */
public class HeaderInfo {

    public final String name;
    public final int numMedia;
    public final String description;
    public final String htmlDescription;

    public HeaderInfo(String name, String collection, int numMedia, String description, String htmlDescription, List<Property> properties) {
        this.name = name;
        this.numMedia = numMedia;
        this.description = description;
        this.htmlDescription = htmlDescription;
    }
}
