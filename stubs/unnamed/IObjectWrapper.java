// Stand-in for Google Play services' IObjectWrapper: a binder that carries an object (a camera
// update, a bitmap) from the maps renderer back to it through the client.
package unnamed;

import android.os.IInterface;

public interface IObjectWrapper extends IInterface {
}
