package pridaNia.utill.datamodel;

/**
 * One message of an offline conversation, as listed by OfflineChatResponse; no field of it is read.
 */
public class OfflineMessageData {
}
