package ir.calrato.omidiptv.feature.general;

public final class R {

    private R() {
    }

    public static final class string {
        public static int add = 2131951643;
        public static int apply = 2131951647;
        public static int auto = 2131951648;
        public static int auto_discovery_auto_discovery = 2131951649;
        public static int auto_discovery_comma_separated = 2131951650;
        public static int auto_discovery_discovery_method = 2131951651;
        public static int auto_discovery_discovery_method_description = 2131951652;
        public static int auto_discovery_from_ip = 2131951653;
        public static int auto_discovery_ip_ranges = 2131951654;
        public static int auto_discovery_network_interface = 2131951655;
        public static int auto_discovery_not_found_any_network_interface = 2131951656;
        public static int auto_discovery_not_found_any_server = 2131951657;
        public static int auto_discovery_ports = 2131951658;
        public static int auto_discovery_server_auto_discovery = 2131951659;
        public static int auto_discovery_to_ip = 2131951660;
        public static int back_with_sign = 2131951661;
        public static int cancel = 2131951678;
        public static int cancelling = 2131951679;
        public static int close = 2131951684;
        public static int confirmation = 2131951687;
        public static int edit = 2131951693;
        public static int error = 2131951694;
        public static int exit = 2131951699;
        public static int force_finish_with_sign = 2131951704;
        public static int information = 2131951720;
        public static int login_connection_error = 2131951793;
        public static int login_connection_settings = 2131951794;
        public static int login_password = 2131951795;
        public static int login_signin = 2131951796;
        public static int login_signin_desc = 2131951797;
        public static int login_username = 2131951798;
        public static int logout_sign_out = 2131951799;
        public static int logout_sign_out_phrase = 2131951800;
        public static int logout_sign_out_phrase_error = 2131951801;
        public static int logout_sign_out_question = 2131951802;
        public static int logs = 2131951803;
        public static int manual = 2131951877;
        public static int minutes = 2131951900;
        public static int movie = 2131951901;
        public static int next_with_sign = 2131951965;
        public static int no = 2131951966;
        public static int ok = 2131951969;
        public static int passphrase = 2131951971;
        public static int result = 2131951985;
        public static int search = 2131951986;
        public static int series = 2131951992;
        public static int server_address_dialog_choose_a_network_interface = 2131951993;
        public static int server_address_dialog_connection_failed = 2131951994;
        public static int server_address_dialog_connection_failed_description = 2131951995;
        public static int server_address_dialog_connection_settings = 2131951996;
        public static int server_address_dialog_errors_connection = 2131951997;
        public static int server_address_dialog_network_interface = 2131951998;
        public static int server_address_dialog_server_address = 2131951999;
        public static int settings_manager_passphrase = 2131952005;
        public static int settings_manager_passphrase_is_incorrect = 2131952007;
        public static int settings_manager_passphrase_unlock_description = 2131952008;
        public static int title_activity_login = 2131952032;
        public static int title_activity_logout = 2131952033;
        public static int title_activity_updater = 2131952035;
        public static int try_again = 2131952041;
        public static int update = 2131952043;
        public static int update_available_version = 2131952044;
        public static int update_check_for_update = 2131952045;
        public static int update_current_version = 2131952046;
        public static int update_download_in_progress = 2131952047;
        public static int update_force_update = 2131952048;
        public static int update_force_update_message = 2131952049;
        public static int update_give_permission = 2131952050;
        public static int update_go_to_security_settings = 2131952051;
        public static int update_install_permission = 2131952052;
        public static int update_install_permission_not_detected_description = 2131952053;
        public static int update_installing = 2131952054;
        public static int update_new_update_message = 2131952055;
        public static int update_no_update_available = 2131952056;
        public static int update_permission_cant_detect = 2131952057;
        public static int update_permission_granted = 2131952058;
        public static int update_permission_not_permitted = 2131952059;
        public static int update_permission_request = 2131952060;
        public static int update_permission_request_description = 2131952061;
        public static int update_prepare_for_update = 2131952062;
        public static int update_start_update = 2131952063;
        public static int update_storage_permission = 2131952064;
        public static int update_updating_to_version = 2131952065;
        public static int validation_error = 2131952073;
        public static int validation_incorrect_format = 2131952070;
        public static int yes = 2131952093;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Omidiptv = 2132017895;
        public static int Theme_Transparent = 2132017896;

        private style() {
        }
    }

    public static final class xml {
        public static int provider_paths = 2132213760;

        private xml() {
        }
    }
}
