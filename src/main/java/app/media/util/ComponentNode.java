package app.media.util;

import app.remote.ProgramApi;

/** A page component's slots: the program and the draft source set for each slot index. */
public class ComponentNode {
    public final ProgramApi[] programs;
    public final DraftSource[] draftSources;

    public ComponentNode(int slots) {
        this.programs = new ProgramApi[slots];
        this.draftSources = new DraftSource[slots];
    }

    public void setProgram(int slot, ProgramApi program) {
        programs[slot] = program;
    }

    public void setDraftSource(int slot, DraftSource source) {
        draftSources[slot] = source;
    }
}
