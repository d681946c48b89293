// Plain stand-in for the Galnofen SDK's entry class (outside code): the cargo, the remote
// configuration that the server would send, is what a run or a test gives (empty by default).
package galnofen.android;

import org.json.JSONObject;

public class Galnofen {
	private static JSONObject _cargo = null;

	public static JSONObject getCargo() {
		if (_cargo == null)
			_cargo = new JSONObject();
		return _cargo;
	}

	/** Given by a run or a test, as the server would send it. */
	public static void setCargo(JSONObject cargo) {
		_cargo = cargo;
	}
}
