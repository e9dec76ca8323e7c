/*
 * Contract for objects that read their data from a stream and accept a widget and style settings.
 */
package work.tables;

import java.io.DataInputStream;
import java.io.IOException;

import work.widget.Widget;

public interface Loadable {
    void configure(int index, Widget widget);

    void load(DataInputStream in) throws IOException;

    void setStyle(String name, String value, int x, int y, int flags);
}
