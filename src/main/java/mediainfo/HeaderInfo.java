package mediainfo;

import com.telraren.eitvcloudapi.model.Property;

import java.util.List;

/**
 * What the header of a channel or playlist shows: its name, kind (collection), number of medias (-1: none shown),
 * description, HTML description and custom properties.
 */
public class HeaderInfo {

    public final String name;
    public final String collection;
    public final int numMedia;
    public final String description;
    public final String htmlDescription;
    public final List<Property> properties;

    public HeaderInfo(String name, String collection, int numMedia, String description, String htmlDescription, List<Property> properties) {
        this.name = name;
        this.collection = collection;
        this.numMedia = numMedia;
        this.description = description;
        this.htmlDescription = htmlDescription;
        this.properties = properties;
    }
}
