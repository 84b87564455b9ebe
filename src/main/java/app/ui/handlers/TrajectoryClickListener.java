/*
 * Handles the trajectory screen's buttons, chosen by mode: 0 closes the screen, 1 cycles
 * pointCount through 30, 60 and 100, and any mode above 2 clears the drawn path while nothing is
 * running. Mode 2 turns the drawn touch points into a timed sequence of direction commands. The
 * points are thinned by scaled distance, turned into heading vectors, and classified as forward,
 * forward_left or forward_right from heading changes. They are then merged into segments and
 * mapped to command strings built from RockerBarModel.speedConfig. With a BLE device connected,
 * the commands are stored on the activity from pointIndex 0, the trajectory view gets the path,
 * segments and commands to animate, and a TaskRunnable is posted to the activity's handler.
 */
package app.ui.handlers;

import android.graphics.PointF;
import android.view.View;

import app.account.DialogUtil;
import app.ui.TaskRunnable;
import ble.BleManager;
import com.raldevan.app.ui.TrajectoryActivity;
import ui.rockerbar.RockerBarModel;

import java.util.ArrayList;

import org.json.JSONObject;

public final class TrajectoryClickListener implements View.OnClickListener {
    /**
     * Values other than 0, 1 and 2 all fall through to the clear action.
     */
    public final int mode;
    public final TrajectoryActivity activity;

    public TrajectoryClickListener(TrajectoryActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final TrajectoryActivity activity = this.activity;
        switch (mode) {
            case 0: {
                int i = TrajectoryActivity.defaultValue;
                activity.finish();
                break;
            }
            case 1: {
                // Cycles 30 to 60 to 100 and back to 30; any other current value, such as 45, also
                // resets to 30.
                int i = (activity.pointCount == 30) ? 60 : (activity.pointCount == 60) ? 100 : 30;
                activity.pointCount = i;
                if (activity.countText != null) {
                    activity.countText.setText(activity.getString(2131888021, i));
                }
                break;
            }
            case 2: {
                // Check if TrajectoryView exists and we're not already running
                TrajectoryView trackView = activity.trackView;
                if (trackView != null && !activity.running) {
                    // Get touch points from view (ArrayList<PointF>)
                    ArrayList<PointF> originalPoints = new ArrayList<>(trackView.touchPoints);
                    if (originalPoints.size() < 2) {
                        // Need at least 2 points to generate commands
                        DialogUtil.showDialog(activity, "提示", "请先绘制轨迹路径", null, "确定", null, null);
                        return;
                    }
                    // Commands are built from the speed config, which must contain combinedCommand
                    JSONObject speedConfig = RockerBarModel.speedConfig;
                    // A missing speed config or combinedCommand ends the tap silently, with no
                    // dialog and no state change.
                    if (speedConfig != null) {
                        JSONObject combined = speedConfig.optJSONObject("combinedCommand");
                        if (combined != null) {
                            int viewWidth = trackView.getWidth();
                            int viewHeight = trackView.getHeight();
                            // Clamped to at least 1 so a view with width or height 0 does not
                            // produce infinite or NaN deltas below.
                            float widthPx = Math.max(1, viewWidth);
                            float heightPx = Math.max(1, viewHeight);
                            // The current pointCount (30, 60 or 100); it later sets the reference
                            // length that each segment's length is divided by.
                            int speed = activity.pointCount;

                            // Scale factors applied to the normalized x and y deltas
                            float mapWidthKm = 4.0f;
                            float mapHeightKm = 1.0f;

                            // Direction command strings (read from config)
                            String directionStop = TrajectoryActivity.buildCommand(activity.pointCount, "00", speedConfig);
                            String directionForward = TrajectoryActivity.buildCommand(activity.pointCount, "10", speedConfig);
                            String directionLeft = TrajectoryActivity.buildCommand(activity.pointCount, "11", speedConfig);
                            String directionRight = TrajectoryActivity.buildCommand(activity.pointCount, "12", speedConfig);

                            // Points closer than this (in scaled units) are dropped
                            float epsilon = 0.02F;
                            // Replaced by the thinned list on the normal branch; the view's points
                            // and the index of the appended stop segment both come from this list.
                            ArrayList<PointF> reducedPath = originalPoints;
                            ListDiffCallback result;
                            if (originalPoints.size() < 2) {
                                result = new ListDiffCallback(new ArrayList<>(), new ArrayList<>());
                            } else {
                                ArrayList<PointF> reduced = new ArrayList<>();
                                reduced.add(originalPoints.get(0));
                                reducedPath = reduced;

                                // Each point is measured against the last kept point, not its raw
                                // neighbour, so many tiny steps still keep a point once their
                                // total drift reaches epsilon. On a 400 x 800 px view a 2 px move
                                // right gives dx = 2 / 400 * 4 = 0.02 and is kept, while 1 px
                                // gives 0.01 and is dropped; vertically it takes 16 px, since 16 /
                                // 800 * 1 = 0.02.
                                for (int i = 1; i < originalPoints.size(); i++) {
                                    PointF lastPoint = (PointF) app.util.InlineHelpers.fromEnd(1, reduced);
                                    PointF currentPoint = originalPoints.get(i);
                                    float dx = (currentPoint.x - lastPoint.x) / widthPx * mapWidthKm;
                                    float dy = (currentPoint.y - lastPoint.y) / heightPx * mapHeightKm;
                                    if ((float) Math.sqrt(dx * dx + dy * dy) >= epsilon) {
                                        reduced.add(currentPoint);
                                    }
                                }

                                // Forces the final touch point onto the end so the path finishes
                                // where the drawing ended; objects are compared by identity, so it
                                // is added only when that exact point was not already kept.
                                if (reduced.isEmpty() || app.util.InlineHelpers.fromEnd(1, reduced) != app.util.InlineHelpers.fromEnd(1, originalPoints)) {
                                    reduced.add((PointF) app.util.InlineHelpers.fromEnd(1, originalPoints));
                                }

                                if (reduced.size() < 2) {
                                    result = new ListDiffCallback(new ArrayList<>(), new ArrayList<>());
                                } else {
                                    ArrayList<PathSegment> rawSegments = new ArrayList<>();
                                    ArrayList<PathVector> vectors = new ArrayList<>();

                                    // Consecutive kept points become vectors, skipping any shorter
                                    // than epsilon, which can happen with the forced final point;
                                    // each vector records i, the index of its start point in
                                    // reduced.
                                    for (int i = 0; i < reduced.size() - 1; i++) {
                                        PointF currentPoint = reduced.get(i);
                                        PointF nextPoint = reduced.get(i + 1);
                                        float dx = (nextPoint.x - currentPoint.x) / widthPx * mapWidthKm;
                                        float dy = (nextPoint.y - currentPoint.y) / heightPx * mapHeightKm;
                                        float length = (float) Math.sqrt(dx * dx + dy * dy);
                                        if (length < epsilon) {
                                            continue;
                                        }
                                        // Converts radians to degrees (the constant is 180 / π).
                                        // Touch y grows downward, so a vector straight down gives
                                        // 90 and one straight right gives 0.
                                        float angle = (float) (Math.atan2(dy, dx) * 57.29577951308232);
                                        vectors.add(new PathVector(angle, length, i));
                                    }

                                    if (!vectors.isEmpty()) {
                                        // Reference length for segSpeed: pointCount 30 gives 30 /
                                        // 100 * 0.3 = 0.09, 60 gives 0.18 and 100 gives 0.3, so a
                                        // higher pointCount yields smaller speed values for the
                                        // same stroke.
                                        float normalizedLength = (float) speed / 100.0F * 0.3F;
                                        float cumulativeAngle = 0.0F;
                                        int lastSegmentStart = 0;
                                        PathSegment previousSegment = null;

                                        for (int i = 0; i < vectors.size(); ++i) {
                                            PathVector currentData = vectors.get(i);
                                            float currentAngle = currentData.angle;
                                            String kind;
                                            if (i == 0) {
                                                // The first vector's heading decides the first direction
                                                float normalized = (currentAngle % 360.0F + 360.0F) % 360.0F;
                                                // Only the first vector uses absolute heading. 45
                                                // and 315 give forward_right, 135 and 225 give
                                                // forward_left, and every other band, including 0,
                                                // 90, 180 and 270, gives forward.
                                                if (normalized >= 22.5F && normalized < 67.5F) {
                                                    kind = "forward_right";
                                                } else if (normalized >= 67.5F && normalized < 112.5F) {
                                                    kind = "forward";
                                                } else if (normalized >= 112.5F && normalized < 157.5F) {
                                                    kind = "forward_left";
                                                } else if (normalized >= 202.5F && normalized < 247.5F) {
                                                    kind = "forward_left";
                                                } else if (normalized >= 292.5F && normalized < 337.5F) {
                                                    kind = "forward_right";
                                                } else {
                                                    kind = "forward";
                                                }
                                                cumulativeAngle = 0.0F;
                                                lastSegmentStart = 0;
                                            } else {
                                                // Every later vector is classified by its turn
                                                // relative to the previous vector rather than by its
                                                // absolute heading.
                                                float angleDelta = currentAngle - vectors.get(i - 1).angle;

                                                // 角度差归一化到 [-180, 180]
                                                while (angleDelta > 180.0F) {
                                                    angleDelta -= 360.0F;
                                                }

                                                // Example: a previous angle of 170 and a current one
                                                // of -170 give -340, which is raised to 20, so
                                                // crossing the ±180 line counts as a small turn.
                                                while (angleDelta < -180.0F) {
                                                    angleDelta += 360.0F;
                                                }

                                                float absDelta = Math.abs(angleDelta);

                                                // Turning direction changed: restart accumulation
                                                if (cumulativeAngle != 0.0F && (!(cumulativeAngle > 0.0F) || !(angleDelta > 0.0F)) && (!(cumulativeAngle < 0.0F) || !(angleDelta < 0.0F))) {
                                                    cumulativeAngle = angleDelta;
                                                } else {
                                                    cumulativeAngle += angleDelta;
                                                }

                                                float cumulativeAbs = Math.abs(cumulativeAngle);

                                                if (i >= 2) {
                                                    float avgAngleChange = 0.0F;
                                                    int checkWindow = 3;

                                                    // Sums the absolute turns between vectors i - 2 to
                                                    // i; j > 0 skips the nonexistent pair before vector
                                                    // 0, and the sum is always divided by checkWindow.
                                                    // Turns of 6, 9 and 12 give (6 + 9 + 12) / 3 = 9,
                                                    // above the 8-degree threshold.
                                                    for (int j = i - 2; j <= i; ++j) {
                                                        if (j > 0) {
                                                            float diff = vectors.get(j).angle - vectors.get(j - 1).angle;
                                                            while (diff > 180.0F) {
                                                                diff -= 360.0F;
                                                            }

                                                            while (diff < -180.0F) {
                                                                diff += 360.0F;
                                                            }

                                                            avgAngleChange += Math.abs(diff);
                                                        }
                                                    }

                                                    avgAngleChange /= (float) checkWindow;
                                                    // Rules apply in order: cumulative turn over 20,
                                                    // then average over 8, then straight when both
                                                    // average and current change are under 5, then
                                                    // current change over 8, else forward. Cumulative
                                                    // 15, average 9 and delta -4 give forward_left from
                                                    // the average rule, because angleDelta is negative.
                                                    if (cumulativeAbs > 20.0F) {
                                                        // 累积角度超过20度，明确是转弯段
                                                        if (cumulativeAngle > 0.0F) {
                                                            kind = "forward_right";
                                                        } else {
                                                            kind = "forward_left";
                                                        }
                                                    } else if (avgAngleChange > 8.0F) {
                                                        // 平均角度变化超过8度，连续转弯
                                                        if (angleDelta > 0.0F) {
                                                            kind = "forward_right";
                                                        } else {
                                                            kind = "forward_left";
                                                        }
                                                    } else if (avgAngleChange < 5.0F && absDelta < 5.0F) {
                                                        // 平均角度变化和当前角度变化都很小，直行
                                                        kind = "forward";
                                                        cumulativeAngle = 0.0F; // 重置累积角度
                                                    } else if (absDelta > 8.0F) {
                                                        // 当前角度变化超过8度，认为是转弯
                                                        if (angleDelta > 0.0F) {
                                                            kind = "forward_right";
                                                        } else {
                                                            kind = "forward_left";
                                                        }
                                                    } else {
                                                        kind = "forward"; // 默认直行
                                                    }
                                                } else {
                                                    // With i == 1 there is no averaging window, so only
                                                    // the cumulative and current-change thresholds
                                                    // apply; a change from 5 to 8 degrees counts as
                                                    // forward but keeps the accumulator.
                                                    if (Math.abs(cumulativeAngle) > 20.0F) {
                                                        // 累积角度超过20度就认为是转弯
                                                        if (cumulativeAngle > 0.0F) {
                                                            kind = "forward_right";
                                                        } else {
                                                            kind = "forward_left";
                                                        }
                                                    } else if (absDelta > 8.0F) {
                                                        // 当前角度变化超过8度就认为是转弯
                                                        if (angleDelta > 0.0F) {
                                                            kind = "forward_right";
                                                        } else {
                                                            kind = "forward_left";
                                                        }
                                                    } else if (absDelta < 5.0F) {
                                                        // 角度变化很小，直行
                                                        kind = "forward";
                                                        cumulativeAngle = 0.0F; // 重置累积角度
                                                    } else {
                                                        kind = "forward";
                                                    }
                                                }
                                            }

                                            float segLength = currentData.length;
                                            // Segment length over the reference length, clamped to
                                            // 0.05 to 2.0: at pointCount 30, length 0.054 gives
                                            // 0.054 / 0.09 = 0.6 and length 0.009 gives 0.1.
                                            float segSpeed = segLength / normalizedLength;
                                            segSpeed = Math.max(0.05F, Math.min(2.0F, segSpeed));

                                            // 如果上一段是同类且当前段很短，合并到上一段
                                            int pointIdx = currentData.index;
                                            // Only the current piece must be short; merged speeds
                                            // add, so a merged segment's speed can exceed 2.0, for
                                            // example 2.0 + 0.15 = 2.15.
                                            if (previousSegment != null && previousSegment.kind.equals(kind) && segSpeed < 0.20F) {
                                                previousSegment.speed += segSpeed;
                                                previousSegment.endIndex = pointIdx + 1;
                                                lastSegmentStart = pointIdx + 1;
                                            } else {
                                                if (previousSegment != null) {
                                                    rawSegments.add(previousSegment);
                                                }

                                                // Starts where the previous segment ended and ends
                                                // at pointIdx + 1, which is this vector's end point
                                                // in reduced.
                                                previousSegment = new PathSegment(kind, segSpeed, segLength, Integer.valueOf(lastSegmentStart), Integer.valueOf(pointIdx + 1));
                                                lastSegmentStart = pointIdx + 1;
                                            }
                                        }

                                        if (previousSegment != null) {
                                            // The last segment is stretched to the final reduced
                                            // point, covering any trailing vectors skipped as too
                                            // short.
                                            previousSegment.endIndex = reduced.size() - 1;
                                            rawSegments.add(previousSegment);
                                        }
                                    }

                                    if (rawSegments.isEmpty()) {
                                        result = new ListDiffCallback(new ArrayList<>(), new ArrayList<>());
                                    } else {
                                        ArrayList<StringFloatPair> commandList = new ArrayList<>();
                                        for (PathSegment segment : rawSegments) {
                                            String commandText;
                                            // Stop and any unrecognised kind both map to the stop
                                            // command.
                                            switch (segment.kind) {
                                                case "forward":
                                                    commandText = directionForward;
                                                    break;
                                                case "forward_left":
                                                    commandText = directionLeft;
                                                    break;
                                                case "forward_right":
                                                    commandText = directionRight;
                                                    break;
                                                case "stop":
                                                    commandText = directionStop;
                                                    break;
                                                default:
                                                    commandText = directionStop;
                                                    break;
                                            }
                                            // Null or blank command strings are dropped, so
                                            // commandList can be shorter than rawSegments and the
                                            // two lists need not line up by index.
                                            if (commandText != null && !commandText.trim().isEmpty()) {
                                                commandList.add(new StringFloatPair(commandText.trim(), segment.speed));
                                            }
                                        }
                                        String endCommandTrimmed = (directionStop == null || directionStop.trim().isEmpty()) ? null : directionStop.trim();
                                        // Appends the trimmed stop command with speed 0.1 unless
                                        // the list already ends with that same text.
                                        if (endCommandTrimmed != null && !(!commandList.isEmpty() && endCommandTrimmed.equals(((StringFloatPair) app.util.InlineHelpers.fromEnd(1, commandList)).text))) {
                                            commandList.add(new StringFloatPair(endCommandTrimmed, 0.1F));
                                        }
                                        // Used here only as a pair: oldItems carries the commands
                                        // and newItems the segments that produced them.
                                        result = new ListDiffCallback(commandList, rawSegments);
                                    }
                                }
                            }

                            ArrayList<StringFloatPair> finalCommands = result.oldItems;
                            ArrayList<PathSegment> segments = result.newItems;
                            if (!finalCommands.isEmpty() && !segments.isEmpty()) {

                                // Ensure the sequence ends with the stop command
                                if (!directionStop.isEmpty()) {
                                    StringFloatPair lastCmd = (StringFloatPair) app.util.InlineHelpers.fromEnd(1, finalCommands);
                                    // Compares against the trimmed stop text; an entry added here
                                    // keeps the untrimmed string and comes with a zero-length stop
                                    // segment so the view still has a matching segment.
                                    if (lastCmd == null || !directionStop.trim().equals(lastCmd.text)) {
                                        finalCommands.add(new StringFloatPair(directionStop, 0.1F));
                                        // This stop entry points its start and end at the last
                                        // index of the reduced path.
                                        segments.add(new PathSegment("stop", 0.1F, 0.0F, reducedPath.size() - 1, reducedPath.size() - 1));
                                    }
                                }

                                // Only start when the BLE device is connected
                                BleManager ble = BleManager.getInstance(activity);
                                // With no connected device, the built commands are discarded,
                                // nothing is animated and running stays false.
                                if (ble != null && ble.isConnected()) {
                                    // Mark as running
                                    activity.running = true;

                                    // Commands to push, starting from the first one
                                    activity.trajectoryPoints = finalCommands;
                                    activity.pointIndex = 0;

                                    // Set up TrajectoryView for animation
                                    trackView = activity.trackView;
                                    if (trackView != null) {
                                        trackView.locked = true;

                                        TrajectoryHolder startHolder = new TrajectoryHolder(activity);
                                        TrajectoryHolder endHolder = new TrajectoryHolder(activity);

                                        if (originalPoints.size() >= 2 && !segments.isEmpty() && !finalCommands.isEmpty()) {
                                            // Earlier playback is stopped before the dot is placed
                                            // on the first raw touch point; the drawn path itself
                                            // uses the reduced points.
                                            trackView.stopPlayback();
                                            trackView.animating = true;
                                            trackView.dotX = originalPoints.get(0).x;
                                            trackView.dotY = originalPoints.get(0).y;
                                            trackView.invalidate(); // Force redraw to show initial position and path
                                            // Pass px coordinates directly (ArrayList<PointF>)
                                            trackView.points = reducedPath;
                                            trackView.segments = segments;

                                            trackView.steps = finalCommands;
                                            // The animation is given the reduced pixel points,
                                            // together with the segments and
                                            // commands built above.
                                            trackView.speedFactor = 0.35f;
                                            trackView.startTarget = startHolder;
                                            trackView.endTarget = endHolder;

                                            // Reset animation state
                                            trackView.segmentIndex = 0;
                                            trackView.stepIndex = 0;
                                            trackView.segmentLengths = null;
                                            trackView.totalLength = 0f;
                                            trackView.segmentDuration = 0f;
                                            trackView.segmentStart = 0;

                                            // Posted to the view's message queue, so it runs after
                                            // this click handler returns.
                                            trackView.post(new ViewRefreshTask(trackView, 0));
                                        }
                                    }

                                    // Start pushing the commands
                                    activity.pendingTask = new TaskRunnable(9, activity);
                                    // Stored in pendingTask so the activity keeps a reference to
                                    // the running sender; posting means the first command goes out
                                    // after this handler returns.
                                    activity.handler.post(activity.pendingTask);
                                }
                            }
                        }
                    }
                }
                break;
            }
            default:
                // While a trajectory is running, the clear button does nothing.
                if (!activity.running) {
                    TrajectoryView trackView = activity.trackView;
                    if (trackView != null) {
                        trackView.touchPoints.clear();
                        // Clears both the raw touch points and the drawn Path, then stops playback
                        // and redraws the view empty.
                        trackView.path.reset();
                        trackView.stopPlayback();
                        trackView.invalidate();
                    }
                }
                break;
        }
    }
}
