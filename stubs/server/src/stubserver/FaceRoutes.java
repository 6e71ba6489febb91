// Stands in for the app's backend: face verification, and AWS Rekognition's DetectFaces/CompareFaces (rekognition.us-east-1.amazonaws.com, aws/AWSServices).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Rekognition: POST / with X-Amz-Target RekognitionService.DetectFaces or .CompareFaces and the image
 * bytes (base64) in the JSON body. A face is a large skin-coloured region with darker features (eyes)
 * inside it; its box, brightness, sharpness and pose (from where the features sit in the region) are
 * measured on the picture received. CompareFaces scores two faces by how alike their colours are.
 * The root path of any other host is SpeedEdu's class page (EduRoutes.classPage).
 * POST Add_Face_Recognition (multipart picture + id_user) marks the user verified when the picture
 * holds a face; the status routes then read verified.
 */
final class FaceRoutes {

    /** One face found in a picture. */
    static final class Face {
        int x0, y0, x1, y1, area;
        double fill, brightness, sharpness, yaw, pitch, roll;
        double[] histogram;
        int w, h;

        JSONObject box() {
            return new JSONObject().put("Width", (x1 - x0 + 1) / (double) w).put("Height", (y1 - y0 + 1) / (double) h)
                    .put("Left", x0 / (double) w).put("Top", y0 / (double) h);
        }

        double confidence() {
            return Math.min(99.9, 60 + 40 * Math.min(1, fill / 0.7));
        }

        JSONObject detail() {
            return new JSONObject().put("BoundingBox", box()).put("Confidence", confidence())
                    .put("Pose", new JSONObject().put("Yaw", yaw).put("Pitch", pitch).put("Roll", roll))
                    .put("Quality", new JSONObject().put("Brightness", brightness).put("Sharpness", sharpness));
        }
    }

    static void register(Router r) {
        final Store s = r.store();

        r.on("", req -> {
            String target = req.header("X-Amz-Target");
            // Unlike Rekognition, which rejects requests without a valid Signature Version 4
            // signature, this stub checks neither the Authorization header nor any signature on
            // requests to the rekognition host.
            if (!req.header("Host").startsWith("rekognition.")) return EduRoutes.classPage(s, req);
            if (target.endsWith(".DetectFaces")) {
                // Only the inline Image.Bytes field is read here. An image given as S3Object gets
                // InvalidImageFormatException, whereas Rekognition fetches that object from Amazon
                // S3.
                BufferedImage img = image(req.fields.optJSONObject("Image"));
                if (img == null) return awsError("InvalidImageFormatException", "Request has invalid image format");
                JSONArray details = new JSONArray();
                // The Attributes parameter is ignored. Each face detail also leaves out the
                // Landmarks list, which Rekognition returns with its default attributes, and
                // ALL-only fields such as AgeRange or Emotions are never sent.
                for (Face f : faces(img)) details.put(f.detail());
                return Reply.json(new JSONObject().put("FaceDetails", details));
            }
            if (target.endsWith(".CompareFaces")) {
                BufferedImage src = image(req.fields.optJSONObject("SourceImage"));
                BufferedImage tgt = image(req.fields.optJSONObject("TargetImage"));
                if (src == null || tgt == null) return awsError("InvalidImageFormatException", "Request has invalid image format");
                List<Face> sourceFaces = faces(src);
                if (sourceFaces.isEmpty()) return awsError("InvalidParameterException", "There are no faces in the source image");
                Face source = sourceFaces.get(0);
                for (Face f : sourceFaces) if (f.area > source.area) source = f;
                // Only SimilarityThreshold is read. A QualityFilter in the request is ignored, so
                // target faces are never dropped for low quality as Rekognition does when that
                // filter is set.
                double threshold = req.fields.optDouble("SimilarityThreshold", 80);
                JSONArray matches = new JSONArray(), unmatched = new JSONArray();
                for (Face f : faces(tgt)) {
                    double similarity = similarity(source, f);
                    if (similarity >= threshold) matches.put(new JSONObject().put("Similarity", similarity).put("Face", f.detail()));
                    else unmatched.put(f.detail());
                }
                return Reply.json(new JSONObject().put("FaceMatches", matches).put("UnmatchedFaces", unmatched)
                        .put("SourceImageFace", new JSONObject().put("BoundingBox", source.box()).put("Confidence", source.confidence())));
            }
            return awsError("UnknownOperationException", "Unknown operation " + target);
        });

        // POST Add_Face_Recognition, multipart: picture + {id_user}
        r.on("Add_Face_Recognition", req -> {
            JSONObject u = LoginRoutes.user(s, req.str("id_user"));
            Req.Upload file = req.file();
            BufferedImage img = file == null ? null : ImageIO.read(new ByteArrayInputStream(file.data));
            if (u == null || img == null || faces(img).isEmpty())
                return Reply.json(new JSONObject().put("success", false)
                        .put("message", "Wajah tidak terdeteksi").put("messageEng", "No face in the picture"));
            u.put("cek_face_recognition", "-1").put("status_face_recognition", "1")
                    .put("face_photo", StorageRoutes.keep(s, req, "wajah", u.getString("_userID") + ".jpg", file));
            return Reply.json(new JSONObject().put("success", true)
                    .put("message", "Wajah terverifikasi").put("messageEng", "Face verified"));
        });
    }

    private static Reply awsError(String type, String message) {
        return Reply.status(400, new JSONObject().put("__type", type).put("message", message));
    }

    private static BufferedImage image(JSONObject image) {
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(image.getString("Bytes"))));
        } catch (Exception e) {
            return null;
        }
    }

    /** The faces of a picture, measured on a copy at most 160 pixels a side. */
    static List<Face> faces(BufferedImage original) {
        double scale = Math.min(1, 160.0 / Math.max(original.getWidth(), original.getHeight()));
        int w = Math.max(1, (int) Math.round(original.getWidth() * scale)), h = Math.max(1, (int) Math.round(original.getHeight() * scale));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(original, 0, 0, w, h, null);
        g.dispose();

        int[] rgb = img.getRGB(0, 0, w, h, null, 0, w);
        double[] lum = new double[w * h];
        boolean[] skin = new boolean[w * h];
        for (int i = 0; i < rgb.length; i++) {
            int r = (rgb[i] >> 16) & 255, gr = (rgb[i] >> 8) & 255, b = rgb[i] & 255;
            lum[i] = 0.299 * r + 0.587 * gr + 0.114 * b;
            skin[i] = r >= 60 && r > gr && gr > b && r - b >= 0.2 * r;
        }

        List<Face> faces = new ArrayList<>();
        int[] label = new int[w * h];
        int next = 0;
        for (int start = 0; start < rgb.length; start++) {
            if (!skin[start] || label[start] != 0) continue;
            next++;
            List<Integer> region = new ArrayList<>();
            ArrayDeque<Integer> queue = new ArrayDeque<>();
            queue.add(start);
            label[start] = next;
            while (!queue.isEmpty()) {
                int p = queue.poll();
                region.add(p);
                int x = p % w, y = p / w;
                int[] around = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
                for (int q : around) {
                    if (q >= 0 && skin[q] && label[q] == 0) {
                        label[q] = next;
                        queue.add(q);
                    }
                }
            }
            if (region.size() < 0.02 * w * h) continue;
            Face f = measure(region, label, next, lum, rgb, w, h);
            if (f != null) faces.add(f);
        }
        return faces;
    }

    /** Box, features (dark pixels between the region's edges on each row), light, sharpness and pose of one region. */
    private static Face measure(List<Integer> region, int[] label, int id, double[] lum, int[] rgb, int w, int h) {
        Face f = new Face();
        f.w = w;
        f.h = h;
        f.x0 = w;
        f.y0 = h;
        double sumLum = 0;
        f.histogram = new double[512];
        for (int p : region) {
            int x = p % w, y = p / w;
            f.x0 = Math.min(f.x0, x);
            f.x1 = Math.max(f.x1, x);
            f.y0 = Math.min(f.y0, y);
            f.y1 = Math.max(f.y1, y);
            sumLum += lum[p];
            f.histogram[(((rgb[p] >> 21) & 7) << 6) | (((rgb[p] >> 13) & 7) << 3) | ((rgb[p] >> 5) & 7)] += 1.0 / region.size();
        }
        f.area = region.size();
        double mean = sumLum / region.size();
        int bw = f.x1 - f.x0 + 1, bh = f.y1 - f.y0 + 1;
        f.fill = f.area / (double) (bw * bh);
        f.brightness = Math.min(100, mean / 255 * 100);

        double fx = 0, fy = 0, grad = 0;
        List<int[]> features = new ArrayList<>();
        for (int y = f.y0; y <= f.y1; y++) {
            int left = -1, right = -1;
            for (int x = f.x0; x <= f.x1; x++) {
                if (label[y * w + x] == id) {
                    if (left < 0) left = x;
                    right = x;
                }
            }
            for (int x = left + 1; x < right; x++) {
                int p = y * w + x;
                if (label[p] != id && lum[p] < 0.5 * mean) {
                    features.add(new int[]{x, y});
                    fx += x;
                    fy += y;
                }
            }
            for (int x = Math.max(0, f.x0 - 1); x <= Math.min(w - 2, f.x1); x++) {
                int p = y * w + x;
                grad = Math.max(grad, Math.abs(lum[p + 1] - lum[p]) + (y < h - 1 ? Math.abs(lum[p + w] - lum[p]) : 0));
            }
        }
        if (features.size() < Math.max(2, 0.002 * bw * bh)) return null;
        fx /= features.size();
        fy /= features.size();
        f.sharpness = Math.min(100, grad * 100 / 64);
        f.yaw = Math.toDegrees(Math.asin(clamp((fx - (f.x0 + f.x1) / 2.0) / (bw / 2.0))));
        f.pitch = Math.toDegrees(Math.asin(clamp((0.42 - (fy - f.y0) / bh) / 0.5)));
        double lx = 0, ly = 0, rx = 0, ry = 0;
        int nl = 0, nr = 0;
        for (int[] p : features) {
            if (p[0] < fx) {
                lx += p[0];
                ly += p[1];
                nl++;
            } else {
                rx += p[0];
                ry += p[1];
                nr++;
            }
        }
        f.roll = nl == 0 || nr == 0 ? 0 : Math.toDegrees(Math.atan2(ry / nr - ly / nl, rx / nr - lx / nl));
        return f;
    }

    /** Colour likeness of two faces, 0-100: the overlap of their colour histograms. */
    static double similarity(Face a, Face b) {
        double common = 0;
        for (int i = 0; i < a.histogram.length; i++) common += Math.min(a.histogram[i], b.histogram[i]);
        return Math.min(100, common * 100);
    }

    private static double clamp(double v) {
        return Math.max(-1, Math.min(1, v));
    }
}
