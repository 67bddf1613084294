/*
 * Jackson model for a response holding a request id and a list of text detections, each with text,
 * confidence, advanced info and polygons. ignoreUnknown on all three classes lets responses carry
 * extra keys without failing deserialization.
 */
package com.lordalix.hinotes.been;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OcrBeen {

    @JsonProperty("RequestId")
    private String requestId;
    /**
     * Stays null if the key is absent from the response.
     */
    @JsonProperty("TextDetections")
    private List<TextDetectionsDTO> textDetections;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public List<TextDetectionsDTO> getTextDetections() {
        return textDetections;
    }

    public void setTextDetections(List<TextDetectionsDTO> textDetections) {
        this.textDetections = textDetections;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TextDetectionsDTO implements Serializable{
        @JsonProperty("AdvancedInfo")
        private String advancedInfo;
        /**
         * Integer rather than int, so a missing Confidence leaves null; unboxing that null into an
         * int throws NullPointerException.
         */
        @JsonProperty("Confidence")
        private Integer confidence;
        @JsonProperty("DetectedText")
        private String detectedText;
        @JsonProperty("Polygon")
        private List<PolygonDTO> polygon;
        /**
         * With no element type given, Jackson fills this with generic values such as maps and
         * lists.
         */
        @JsonProperty("WordPolygon")
        private List<?> wordPolygon;

        public String getAdvancedInfo() {
            return advancedInfo;
        }

        public void setAdvancedInfo(String advancedInfo) {
            this.advancedInfo = advancedInfo;
        }

        public Integer getConfidence() {
            return confidence;
        }

        public void setConfidence(Integer confidence) {
            this.confidence = confidence;
        }

        public String getDetectedText() {
            return detectedText;
        }

        public void setDetectedText(String detectedText) {
            this.detectedText = detectedText;
        }

        public List<PolygonDTO> getPolygon() {
            return polygon;
        }

        public void setPolygon(List<PolygonDTO> polygon) {
            this.polygon = polygon;
        }

        public List<?> getWordPolygon() {
            return wordPolygon;
        }

        public void setWordPolygon(List<?> wordPolygon) {
            this.wordPolygon = wordPolygon;
        }

        /**
         * One X/Y point of a detection's Polygon list; either coordinate stays null when its key
         * is missing.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class PolygonDTO implements Serializable {
            @JsonProperty("X")
            private Integer X;
            @JsonProperty("Y")
            private Integer Y;

            public Integer getX() {
                return X;
            }

            public void setX(Integer X) {
                this.X = X;
            }

            public Integer getY() {
                return Y;
            }

            public void setY(Integer Y) {
                this.Y = Y;
            }
        }
    }
}
