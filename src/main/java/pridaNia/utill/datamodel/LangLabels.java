/*
 * Holds a flat set of string values, each in its own private field with exactly one getter and one
 * setter. No method has logic: a setter stores whatever it is given, including null or an empty
 * string, and replaces any earlier value, while a getter returns the current value unchanged.
 * Every field starts as null, so a caller must fill an instance before reading from it or be ready
 * for null. Instances are plain mutable holders with no synchronization, so an instance filled on
 * one thread and read on another relies on whatever hand-off the caller provides.
 */
package pridaNia.utill.datamodel;

/**
 * Has only the implicit no-argument constructor, so an instance starts with every value null and
 * is filled one field at a time through the setters.
 */
public class LangLabels {

	private String btn_go;
	private String prompt_enter_url;
	private String error_invalid_url;
    private String label_hint_auth;
    private String prompt_email;
    private String prompt_password;
    private String btn_login;
    private String chb_remember;
    private String warning_no_network;
    private String error_invalid_id;
    private String text_forward;
    private String text_agent;
    private String text_department;
    private String text_select_agent;
    private String text_select_department;
    private String btn_forward;
    private String btn_cancel;
    private String btn_confirm;
    private String btn_send_mail;
    private String btn_accept;
    private String btn_logout;
    /**
     * The _s fields are separate from btn_online_request and btn_offline_request below; setting
     * one pair leaves the other null, so callers must fill and read the variant they mean.
     */
    private String btn_online_request_s;
    private String btn_offline_request_s;
    private String btn_online_request;
    private String btn_offline_request;
    private String prompt_enter_message;
    private String btn_chat_history;
    private String btn_open_chat;
    private String text_new_message;
    /**
     * text_new_online_req and text_new_online_request further down are two independent fields with
     * their own accessors; a value set on one is never visible through the other.
     */
    private String text_new_online_req;
    
    private String text_alert;
    private String text_ok;
    
    private String text_new_request;
    private String text_new_online_request;
    private String text_request_forwarded;
    /**
     * Accessor names repeat the field spelling exactly, including sucess, so callers must use this
     * spelling to reach these two values.
     */
    private String text_request_forwarded_sucess;
    private String text_chat_close_sucess;
    private String text_forward_chat_request;
    private String text_no_chat_history;
    private String text_no_recent_chat_avail;
    private String text_confirm_close;
    private String text_no_offline_message_to_display;
    
    private String text_warning;
    private String text_select_file;
    private String text_allowed_files;
    private String text_size_limited;
    private String text_yes;

    private String text_failed_to_open;
    private String text_open_file_dir;
    
  	/**
  	 * Getters return the stored reference directly with no fallback, so an unset value comes back
  	 * as null, and a caller that concatenates or displays it must handle that case itself.
  	 */
  	public String getBtn_go() {
		return btn_go;
	}
	/**
	 * Setters assign without checks: passing null puts a value back to its initial state, and
	 * calling twice keeps only the last argument, e.g. setBtn_go with one string and then another
	 * leaves only the second.
	 */
	public void setBtn_go(String btn_go) {
		this.btn_go = btn_go;
	}
	public String getPrompt_enter_url() {
		return prompt_enter_url;
	}
	public void setPrompt_enter_url(String prompt_enter_url) {
		this.prompt_enter_url = prompt_enter_url;
	}
	public String getError_invalid_url() {
		return error_invalid_url;
	}
	public void setError_invalid_url(String error_invalid_url) {
		this.error_invalid_url = error_invalid_url;
	}
	public String getLabel_hint_auth() {
		return label_hint_auth;
	}
	public void setLabel_hint_auth(String label_hint_auth) {
		this.label_hint_auth = label_hint_auth;
	}
	public String getPrompt_email() {
		return prompt_email;
	}
	public void setPrompt_email(String prompt_email) {
		this.prompt_email = prompt_email;
	}
	public String getPrompt_password() {
		return prompt_password;
	}
	public void setPrompt_password(String prompt_password) {
		this.prompt_password = prompt_password;
	}
	public String getBtn_login() {
		return btn_login;
	}
	public void setBtn_login(String btn_login) {
		this.btn_login = btn_login;
	}
	public String getChb_remember() {
		return chb_remember;
	}
	public void setChb_remember(String chb_remember) {
		this.chb_remember = chb_remember;
	}
	public String getWarning_no_network() {
		return warning_no_network;
	}
	public void setWarning_no_network(String warning_no_network) {
		this.warning_no_network = warning_no_network;
	}
	public String getError_invalid_id() {
		return error_invalid_id;
	}
	public void setError_invalid_id(String error_invalid_id) {
		this.error_invalid_id = error_invalid_id;
	}
	/**
	 * The text_ fields from here on follow the same pattern: one private String, one getter, one
	 * setter, and no coupling between fields.
	 */
	public String getText_forward() {
		return text_forward;
	}
	public void setText_forward(String text_forward) {
		this.text_forward = text_forward;
	}
	public String getText_agent() {
		return text_agent;
	}
	public void setText_agent(String text_agent) {
		this.text_agent = text_agent;
	}
	public String getText_department() {
		return text_department;
	}
	public void setText_department(String text_department) {
		this.text_department = text_department;
	}
	public String getText_select_agent() {
		return text_select_agent;
	}
	public void setText_select_agent(String text_select_agent) {
		this.text_select_agent = text_select_agent;
	}
	public String getText_select_department() {
		return text_select_department;
	}
	public void setText_select_department(String text_select_department) {
		this.text_select_department = text_select_department;
	}
	public String getBtn_forward() {
		return btn_forward;
	}
	public void setBtn_forward(String btn_forward) {
		this.btn_forward = btn_forward;
	}
	public String getBtn_cancel() {
		return btn_cancel;
	}
	public void setBtn_cancel(String btn_cancel) {
		this.btn_cancel = btn_cancel;
	}
	public String getBtn_confirm() {
		return btn_confirm;
	}
	public void setBtn_confirm(String btn_confirm) {
		this.btn_confirm = btn_confirm;
	}
	public String getBtn_send_mail() {
		return btn_send_mail;
	}
	public void setBtn_send_mail(String btn_send_mail) {
		this.btn_send_mail = btn_send_mail;
	}
	public String getBtn_accept() {
		return btn_accept;
	}
	public void setBtn_accept(String btn_accept) {
		this.btn_accept = btn_accept;
	}
	public String getBtn_logout() {
		return btn_logout;
	}
	public void setBtn_logout(String btn_logout) {
		this.btn_logout = btn_logout;
	}
	public String getBtn_online_request_s() {
		return btn_online_request_s;
	}
	public void setBtn_online_request_s(String btn_online_request_s) {
		this.btn_online_request_s = btn_online_request_s;
	}
	public String getBtn_offline_request_s() {
		return btn_offline_request_s;
	}
	public void setBtn_offline_request_s(String btn_offline_request_s) {
		this.btn_offline_request_s = btn_offline_request_s;
	}

	/**
	 * This getter and the _s getter above return different fields; swapping one for the other
	 * compiles because both return String, so such a mix-up shows only at run time.
	 */
	public String getBtn_online_request() {
		return btn_online_request;
	}
	public void setBtn_online_request(String btn_online_request) {
		this.btn_online_request = btn_online_request;
	}
	public String getBtn_offline_request() {
		return btn_offline_request;
	}
	public void setBtn_offline_request(String btn_offline_request) {
		this.btn_offline_request = btn_offline_request;
	}
	public String getPrompt_enter_message() {
		return prompt_enter_message;
	}
	public void setPrompt_enter_message(String prompt_enter_message) {
		this.prompt_enter_message = prompt_enter_message;
	}
	public String getBtn_chat_history() {
		return btn_chat_history;
	}
	public void setBtn_chat_history(String btn_chat_history) {
		this.btn_chat_history = btn_chat_history;
	}
	public String getBtn_open_chat() {
		return btn_open_chat;
	}
	public void setBtn_open_chat(String btn_open_chat) {
		this.btn_open_chat = btn_open_chat;
	}
	public String getText_new_message() {
		return text_new_message;
	}
	public void setText_new_message(String text_new_message) {
		this.text_new_message = text_new_message;
	}
	public String getText_new_online_req() {
		return text_new_online_req;
	}
	public void setText_new_online_req(String text_new_online_req) {
		this.text_new_online_req = text_new_online_req;
	}
	public String getText_alert() {
		return text_alert;
	}
	public void setText_alert(String text_alert) {
		this.text_alert = text_alert;
	}
	public String getText_ok() {
		return text_ok;
	}
	public void setText_ok(String text_ok) {
		this.text_ok = text_ok;
	}
	/**
	 * text_new_request and text_new_online_request are distinct as well; neither is derived from
	 * text_new_message, so each must be set on its own.
	 */
	public String getText_new_request() {
		return text_new_request;
	}
	public void setText_new_request(String text_new_request) {
		this.text_new_request = text_new_request;
	}
	public String getText_new_online_request() {
		return text_new_online_request;
	}
	public void setText_new_online_request(String text_new_online_request) {
		this.text_new_online_request = text_new_online_request;
	}
	public String getText_request_forwarded() {
		return text_request_forwarded;
	}
	public void setText_request_forwarded(String text_request_forwarded) {
		this.text_request_forwarded = text_request_forwarded;
	}
	public String getText_request_forwarded_sucess() {
		return text_request_forwarded_sucess;
	}
	public void setText_request_forwarded_sucess(
			String text_request_forwarded_sucess) {
		this.text_request_forwarded_sucess = text_request_forwarded_sucess;
	}
	public String getText_chat_close_sucess() {
		return text_chat_close_sucess;
	}
	public void setText_chat_close_sucess(String text_chat_close_sucess) {
		this.text_chat_close_sucess = text_chat_close_sucess;
	}
	public String getText_forward_chat_request() {
		return text_forward_chat_request;
	}
	public void setText_forward_chat_request(String text_forward_chat_request) {
		this.text_forward_chat_request = text_forward_chat_request;
	}
	public String getText_no_chat_history() {
		return text_no_chat_history;
	}
	public void setText_no_chat_history(String text_no_chat_history) {
		this.text_no_chat_history = text_no_chat_history;
	}
	public String getText_no_recent_chat_avail() {
		return text_no_recent_chat_avail;
	}
	public void setText_no_recent_chat_avail(String text_no_recent_chat_avail) {
		this.text_no_recent_chat_avail = text_no_recent_chat_avail;
	}
	public String getText_confirm_close() {
		return text_confirm_close;
	}
	public void setText_confirm_close(String text_confirm_close) {
		this.text_confirm_close = text_confirm_close;
	}
	public String getText_no_offline_message_to_display() {
		return text_no_offline_message_to_display;
	}
	/**
	 * As with every setter here, the value is stored as given; a long string is kept whole since
	 * no length limit applies.
	 */
	public void setText_no_offline_message_to_display(
			String text_no_offline_message_to_display) {
		this.text_no_offline_message_to_display = text_no_offline_message_to_display;
	}
	public String getText_warning() {
		return text_warning;
	}
	public void setText_warning(String text_warning) {
		this.text_warning = text_warning;
	}
	public String getText_select_file() {
		return text_select_file;
	}
	public void setText_select_file(String text_select_file) {
		this.text_select_file = text_select_file;
	}
	public String getText_allowed_files() {
		return text_allowed_files;
	}
	public void setText_allowed_files(String text_allowed_files) {
		this.text_allowed_files = text_allowed_files;
	}
	public String getText_size_limited() {
		return text_size_limited;
	}
	public void setText_size_limited(String text_size_limited) {
		this.text_size_limited = text_size_limited;
	}
	public String getText_yes() {
		return text_yes;
	}
	public void setText_yes(String text_yes) {
		this.text_yes = text_yes;
	}
	/**
	 * Getters never derive one value from another, so an unset text_failed_to_open stays null even
	 * when text_warning holds a value.
	 */
	public String getText_failed_to_open() {
		return text_failed_to_open;
	}
	public void setText_failed_to_open(String text_failed_to_open) {
		this.text_failed_to_open = text_failed_to_open;
	}
	/**
	 * A new field added to this class needs its own getter and setter in this same form, since
	 * nothing here reads fields generically.
	 */
	public String getText_open_file_dir() {
		return text_open_file_dir;
	}
	public void setText_open_file_dir(String text_open_file_dir) {
		this.text_open_file_dir = text_open_file_dir;
	}
}
