/*
 * Kind 0 calls TrajectoryView.advance and kind 1 calls animateSegment. Any other kind increments
 * stepIndex and posts kind 1, so the segment for the new index animates on a later message-loop
 * turn.
 */
package app.ui.handlers;

// Trajectory view steps, selected by kind
    public final class ViewRefreshTask implements Runnable {
        public final int kind;
        public final TrajectoryView owner;

        public ViewRefreshTask(final TrajectoryView tv,int kind) {
            this.kind = kind;
            this.owner = tv;
        }

        @Override public final void run() {
            switch (this.kind) {
                case 0:
                    TrajectoryView.advance(owner);
                    break;
                case 1:
                    TrajectoryView.animateSegment(owner);
                    break;
                default:
                    // The index is incremented before posting, so animateSegment sees the next
                    // step.
                    final TrajectoryView view = owner;                 view.stepIndex++;
                    view.post(new ViewRefreshTask(view,1));
                    break;

            }
        }
    }
