package unnamed;

/** A parsed server answer (LogConfig, UploadResponse). */
public interface ResponseObject {
}
