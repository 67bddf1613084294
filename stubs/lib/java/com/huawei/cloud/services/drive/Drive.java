// Stands in for the Huawei Drive SDK's Drive service: a small working drive that keeps each account's files itself
// (see DriveStore) instead of calling Huawei's servers. Every request needs a credential with an access token (the
// AccessMethod is asked when it is empty), else it fails with an IOException as a 401 reply would.
package com.huawei.cloud.services.drive;

import android.content.Context;

import com.huawei.cloud.base.auth.DriveCredential;
import com.huawei.cloud.base.http.FileContent;
import com.huawei.cloud.base.media.MediaHttpDownloader;
import com.huawei.cloud.base.media.MediaHttpUploader;
import com.huawei.cloud.base.util.StringUtils;
import com.huawei.cloud.services.drive.model.File;
import com.huawei.cloud.services.drive.model.FileList;

import java.io.IOException;
import java.io.OutputStream;

public class Drive {
    private final DriveCredential credential;
    private final Context context;

    Drive(DriveCredential credential, Context context) {
        this.credential = credential;
        this.context = context;
    }

    public Files files() {
        return new Files();
    }

    public About about() {
        return new About();
    }

    private DriveStore store() throws IOException {
        if (credential == null || StringUtils.isNullOrEmpty(credential.getUnionId())) {
            throw new IOException("401 Unauthorized: no credential");
        }
        if (StringUtils.isNullOrEmpty(credential.getAccessToken()) && !credential.refreshToken()) {
            throw new IOException("401 Unauthorized: no access token");
        }
        return new DriveStore(context, credential.getUnionId());
    }

    public static class Builder {
        private final DriveCredential credential;
        private final Context context;

        public Builder(DriveCredential credential, Context context) {
            this.credential = credential;
            this.context = context;
        }

        public Drive build() {
            return new Drive(credential, context);
        }
    }

    public class Files {

        public List list() throws IOException {
            return new List();
        }

        public Create create(File content) throws IOException {
            return new Create(content, null);
        }

        public Create create(File content, FileContent mediaContent) throws IOException {
            return new Create(content, mediaContent);
        }

        public Update update(String fileId, File content, FileContent mediaContent) throws IOException {
            return new Update(fileId, content, mediaContent);
        }

        public Get get(String fileId) throws IOException {
            return new Get(fileId);
        }

        public Delete delete(String fileId) throws IOException {
            return new Delete(fileId);
        }

        /** Every page carries all metadata, whatever fields are asked; containers are not told apart. */
        public class List {
            private String queryParam;
            private Integer pageSize;
            private String orderBy;
            private String cursor;

            public List setQueryParam(String queryParam) {
                this.queryParam = queryParam;
                return this;
            }

            public List setPageSize(Integer pageSize) {
                this.pageSize = pageSize;
                return this;
            }

            public List setOrderBy(String orderBy) {
                this.orderBy = orderBy;
                return this;
            }

            public List setFields(String fields) {
                return this;
            }

            public List setContainers(String containers) {
                return this;
            }

            public List setCursor(String cursor) {
                this.cursor = cursor;
                return this;
            }

            public FileList execute() throws IOException {
                return store().list(queryParam, pageSize, orderBy, cursor);
            }
        }

        public class Create {
            private final File content;
            private final FileContent mediaContent;

            Create(File content, FileContent mediaContent) {
                this.content = content;
                this.mediaContent = mediaContent;
            }

            /**
             * Fields are ignored, so the created File comes back with all its metadata, where the
             * SDK returns only the fields asked for.
             */
            public Create setFields(String fields) {
                return this;
            }

            public File execute() throws IOException {
                return store().create(content, mediaContent);
            }
        }

        public class Update {
            private final String fileId;
            private final File content;
            private final FileContent mediaContent;
            private final MediaHttpUploader uploader = new MediaHttpUploader();

            Update(String fileId, File content, FileContent mediaContent) {
                this.fileId = fileId;
                this.content = content;
                this.mediaContent = mediaContent;
            }

            public MediaHttpUploader getMediaHttpUploader() {
                return uploader;
            }

            public File execute() throws IOException {
                return store().update(fileId, content, mediaContent);
            }
        }

        public class Get {
            private final String fileId;
            private final MediaHttpDownloader downloader = new MediaHttpDownloader();

            Get(String fileId) {
                this.fileId = fileId;
            }

            public MediaHttpDownloader getMediaHttpDownloader() {
                return downloader;
            }

            public File execute() throws IOException {
                return store().get(fileId);
            }

            /** Writes the content (the downloader's range of it) to the stream, which is left open. */
            public void executeContentAndDownloadTo(OutputStream outputStream) throws IOException {
                store().download(fileId, downloader.getFirstBytePosition(), downloader.getLastBytePosition(), outputStream);
            }
        }

        public class Delete {
            private final String fileId;

            Delete(String fileId) {
                this.fileId = fileId;
            }

            public Void execute() throws IOException {
                store().delete(fileId);
                return null;
            }
        }
    }

    public class About {

        public Get get() throws IOException {
            return new Get();
        }

        /** The quota is always returned, whatever fields are asked. */
        public class Get {

            public Get set(String parameterName, Object value) {
                return this;
            }

            public com.huawei.cloud.services.drive.model.About execute() throws IOException {
                return store().about();
            }
        }
    }
}
