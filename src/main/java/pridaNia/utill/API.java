/*
 * Declares the Retrofit endpoints a chat-agent client calls, each returning a Call whose response
 * body is converted into one of the datamodel types; nothing is sent until the Call is executed or
 * enqueued. Every relative path is just a query string, so the d, c and m parameters pick the
 * server action against the base URL the Retrofit instance is built with. Most methods add the
 * session token as a token query parameter, even on form POSTs, while domain verification, server
 * time, authentication and the URL preview go without it.
 */
package pridaNia.utill;

import pridaNia.utill.datamodel.AgentDataResponse;
import pridaNia.utill.datamodel.AgentResponse;
import pridaNia.utill.datamodel.CannedMessageResult;
import pridaNia.utill.datamodel.CannedMessagesResponse;
import pridaNia.utill.datamodel.ChatDetailResponse;
import pridaNia.utill.datamodel.ChatListResponse;
import pridaNia.utill.datamodel.DepartmentResponse;
import pridaNia.utill.datamodel.LanuageData;
import pridaNia.utill.datamodel.OfflineChatResponse;
import pridaNia.utill.datamodel.OfflineResponse;
import pridaNia.utill.datamodel.RequestAcceptResponse;
import pridaNia.utill.datamodel.ResponseResult;
import pridaNia.utill.datamodel.SendChatResponse;
import pridaNia.utill.datamodel.ServerTimeResponse;
import pridaNia.utill.datamodel.UrlPreview;
import pridaNia.utill.datamodel.UserData;

import java.util.ArrayList;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface API {

	// verifying Url
	@FormUrlEncoded
	@POST("?action=verify-domain")
	Call<ResponseResult> veryfyDomain(@Field("site_url") String Url);

/////////////////////////** User  **//////////////////////////////

	@GET("?d=desktop&c=chat&m=get_server_time")
	Call<ServerTimeResponse> getServerTime();

	// AutenticateUser
	@FormUrlEncoded
	@POST("?d=desktop&c=users&m=authentication")
	Call<UserData> authenticate(@Field("email") String email, @Field("password") String password);

	// getAgentData
	@GET("?d=desktop&c=chat&m=index")
	Call<AgentDataResponse> getAgentData(@Query("user_id") int userId, @Query("token") String token);

	// getChatDetail
	@GET("?d=desktop&c=chat&m=session")
	Call<ChatDetailResponse> getChatDetail(@Query("chat_session_id") int sessionId,
			@Query("last_id") int lastId, @Query("user_id") int userId,
			@Query("is_typing") int isTyping, @Query("token") String token);

	// get Chat History List
	@FormUrlEncoded
	@POST("?d=desktop&c=chat&m=closed")
	Call<ChatListResponse> getChatHistoryList(@Query("user_id") int userId,
			@Field("excepts[]") ArrayList<String> excepts, @Query("token") String token);

	// get Offline User List
	@GET("?d=desktop&c=chat&m=get_offline_requests")
	Call<OfflineResponse> getOfflineUserList(@Query("user_id") int userId,
			@Query("token") String token);

	// forward
	@FormUrlEncoded
	@POST("?d=desktop&c=chat&m=forward")
	Call<ResponseResult> forwardChatToAgent(@Query("user_id") int userId,
			@Field("chat_session_id") int chatSessionId, @Field("agent_ids") String agentIds,
			@Query("token") String token);

	// Forward to Department
	@FormUrlEncoded
	@POST("?d=desktop&c=chat&m=forward_to_departments")
	Call<ResponseResult> forwardChatToDepartment(@Query("user_id") int userId,
			@Field("chat_session_id") int chatSessionId, @Field("department_id") int departmentId,
			@Query("token") String token);

	// accept Request
	@GET("?d=desktop&c=chat&m=accept_online_request")
	Call<RequestAcceptResponse> acceptRequest(@Query("request_id") int requestId,
			@Query("token") String token);

	// get Agent List
	@GET("?d=desktop&c=chat&m=agents_list")
	Call<AgentResponse> getAgentList(@Query("chat_session_id") int chatSessionId,
			@Query("token") String token);

	// get Department List
	@GET("?d=desktop&c=chat&m=departments_list")
	Call<DepartmentResponse> getDepartmentList(@Query("chat_session_id") int chatSessionId,
			@Query("token") String token);

	// End Chat
	@GET("?d=desktop&c=chat&m=end")
	Call<ResponseResult> endChat(@Query("chat_session_id") int chatSessionId,
			@Query("token") String token);

	// CannedMessage
	@GET("?d=desktop&c=canned_messages&m=index")
	Call<CannedMessagesResponse> getCannnedMessageListCall(@Query("user_id") int userId,
			@Query("token") String token);

	/**
	 * Posts to the api module rather than desktop, at the same path as updateMessage; this variant
	 * sends title, description and user_id with no id field, and the token still travels in the
	 * query string.
	 */
	@FormUrlEncoded
	@POST("?d=api&c=canned_messages&m=save")
	Call<CannedMessageResult> saveCannedMessage(@Field("title") String title,
			@Field("description") String description, @Field("user_id") int user_id,
			@Query("token") String token);

	/**
	 * Same save action as saveCannedMessage plus an id field carrying messageId as a string; the
	 * user_id form field is filled from the parameter named siteId, so whatever is passed there
	 * arrives under the key user_id.
	 */
	@FormUrlEncoded
	@POST("?d=api&c=canned_messages&m=save")
	Call<CannedMessageResult> updateMessage(@Field("title") String title,
			@Field("description") String description, @Field("user_id") int siteId,
			@Field("id") String messageId, @Query("token") String token);

	/**
	 * Deletion goes through a GET on the desktop module with the message id in the query string,
	 * unlike saving, which posts to the api module.
	 */
	@GET("?d=desktop&c=canned_messages&m=delete")
	Call<ResponseResult> deleteCannedMesssage(@Query("id") String messageID,
			@Query("token") String token);

	// Online User
	@FormUrlEncoded
	@POST("?d=desktop&c=chat&m=send_message")
	Call<SendChatResponse> sendChatMessage(@Field("sort_order") long sort_order,
			@Field("chat_message") String chat_message, @Field("chat_session_id") int sessionId,
			@Field("message_status") String messageStatus, @Field("sender_id") int sederId,
			@Query("token") String token);

	// Offline User
	@GET("?d=desktop&c=chat&m=get_offline_requests")
	Call<OfflineChatResponse> getOfflineChatDetail(@Query("request_id") int request_id,
			@Query("token") String token);

	/**
	 * Its method name is the singular get_offline_request, whereas getOfflineChatDetail and
	 * getOfflineUserList both call get_offline_requests; only a ResponseResult comes back.
	 */
	@GET("?d=desktop&c=chat&m=get_offline_request")
	Call<ResponseResult> acceptOfflineMessage(@Query("request_id") int request_id,
			@Query("token") String token);

	// Language Selection
	@GET("?d=desktop&c=chat&m=get_lang_labels")
	Call<LanuageData> getLangugeDetail(@Query("token") String token);

	// Visiting User
	@GET("?d=desktop&c=anonymous_chat&m=get_messages")
	Call<ChatDetailResponse> getVisitingUserMessage(@Query("visitor_id") int sessionId,
			@Query("token") String token);

	/**
	 * Mirrors sendChatMessage field for field, except that the conversation is named by
	 * temp_visitor_id instead of chat_session_id and the action lives under anonymous_chat.
	 */
	@FormUrlEncoded
	@POST("?d=desktop&c=anonymous_chat&m=send")
	Call<SendChatResponse> sendVisitingUserMessage(@Field("sort_order") long sort_order,
			@Field("chat_message") String chat_message,
			@Field("temp_visitor_id") int temp_visitor_id,
			@Field("message_status") String messageStatus, @Field("sender_id") int sederId,
			@Query("token") String token);

	/**
	 * Like getVisitingUserMessage, it sends its sessionId parameter under the query key
	 * visitor_id.
	 */
	@GET("?d=desktop&c=anonymous_chat&m=close")
	Call<ResponseResult> removeVisitingUser(@Query("visitor_id") int sessionId,
			@Query("token") String token);

	// UrlPreview
	@GET("?key=YOUR_API_KEY")
	Call<UrlPreview> getUrlDetail(@Query("q") String query);

}
