/**
 * Maps the phone's raw key codes to the action ids the screens switch on: -201 and -202 for the
 * left and right soft keys, 221..225 for up, down, left, right and select, and 201..209 for the
 * digits 1..9. Any other key gives 0, which no screen acts on.
 */
final class KeyMapper {
    private static KeyMapper instance;

    static KeyMapper getInstance() {
        // The instance is created on the first call and shared by every screen after that.
        if (instance == null) {
            instance = new KeyMapper();
        }
        return instance;
    }

    final int getAction(int keyCode) {
        switch (keyCode) {
            case -6:
                return -201;
            case -7:
                return -202;
            case -1:
                return 221;
            case -2:
                return 222;
            case -3:
                return 223;
            case -4:
                return 224;
            case -5:
                return 225;
            default:
                // '1'..'9'
                if (keyCode >= 49 && keyCode <= 57) {
                    // Digits map in order: '5' (code 53) gives 53 - 49 + 201 = 205.
                    return keyCode - 49 + 201;
                }
                return 0;
        }
    }
}
