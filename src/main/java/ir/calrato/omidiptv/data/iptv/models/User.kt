package ir.calrato.omidiptv.data.iptv.models

/**
 * The signed-in guest as /users/me describes it; the home screen greets them by name.
 */
class User {
    var id: Long = 0
    var type: String = ""
    var name: String = ""
    var username: String = ""
    var email: String = ""
    var phone: String = ""
}
