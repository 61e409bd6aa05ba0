package pridaNia.utill.datamodel;

/**
 * Reply to saving a canned message, either as a new one or as an update.
 */
public class CannedMessageResult extends ResponseResult {
}
