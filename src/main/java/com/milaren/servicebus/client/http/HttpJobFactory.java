package com.milaren.servicebus.client.http;

import com.google.api.client.http.AbstractHttpContent;
import com.google.api.client.http.BasicAuthentication;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.Json;
import com.milaren.servicebus.client.ConnectionParameter;
import com.milaren.servicebus.client.JobCommunicationTranslator;
import com.milaren.servicebus.client.JobRequest;
import com.milaren.servicebus.client.RemoteJob;
import com.milaren.servicebus.client.RemoteJobFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpJobFactory implements RemoteJobFactory {
    private static final String AUTHENTICATION_USER = "AUTHENTICATION_USER_PLACEHOLDER";
    private static final Logger logger = LoggerFactory.getLogger(HttpJobFactory.class);

    private final HttpTransport httpTransport;
    private final JobCommunicationTranslator translator;
    private final String scheme;
    private final String host;
    private final int port;
    private final String authenticationKey;

    public HttpJobFactory(ConnectionParameter cp, JobCommunicationTranslator translator) {
        this.scheme = cp.scheme;
        this.host = cp.host;
        this.port = cp.port;
        this.authenticationKey = cp.authenticationKey;
        this.translator = translator;

        handleSelfSignedSslCertificate(cp.trustStorePath, cp.trustStorePassword);

        httpTransport = new NetHttpTransport();
    }

    private void handleSelfSignedSslCertificate(String trustStorePath, String trustStorePassword) {
        if (trustStorePath == null) {
            return;
        }

        System.setProperty("javax.net.ssl.trustStore", trustStorePath);
        System.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
        System.setProperty("java.protocol.handler.pkgs", "javax.net.ssl");
    }

    @Override
    public RemoteJob jobFor(JobRequest request, String path, long timeout) {
        try {
            HttpRequest httpRequest = buildHttpRequest(request, path);
            if (timeout > 0) {
                httpRequest.setReadTimeout((int) timeout);
                httpRequest.setConnectTimeout((int) timeout);
            }
            return new HttpJob(httpRequest, translator);
        } catch (Exception e) {
            logger.error("Problems occured while creating servicebus request.", e);
            // a job that could not be built replies with an error, as HttpJob does for a failed call
            return handler -> handler.responseReceived(HttpJob.errorReply(e));
        } catch (Error error) {
            logger.error("FATAL ERROR while creating servicebus request. ", error);
            throw error;
        }
    }

    private HttpRequest buildHttpRequest(JobRequest jobRequest, String path) throws Exception {
        GenericUrl url = new GenericUrl();
        url.setScheme(scheme);
        url.setHost(host);
        url.setPort(port);
        url.setRawPath("/" + path);

        HttpRequestFactory requestFactory = createRequestFactory();
        HttpContent content = new MyHttpContent(translator.fromRequest(jobRequest));
        HttpRequest request = requestFactory.buildPostRequest(url, content);

        return request;
    }

    private HttpRequestFactory createRequestFactory() {
        if (authenticationKey == null) {
            return httpTransport.createRequestFactory();
        }

        HttpRequestInitializer initializer = new BasicAuthentication(AUTHENTICATION_USER, authenticationKey);
        return httpTransport.createRequestFactory(initializer);
    }

    public class MyHttpContent extends AbstractHttpContent {
        private final String json;

        public MyHttpContent(String json) {
            super(Json.MEDIA_TYPE);
            this.json = json;
        }

        @Override
        public String getType() {
            return Json.MEDIA_TYPE.toString();
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            out.write(json.getBytes(Charset.forName("UTF-8")));
        }
    }
}
