/*
 * Builds text snapshots of a rack's state and keeps the most recent ones in a bounded message log.
 * status() combines a grid drawing of all slots with the text of each column, the element of each
 * rack component and the behavior manager. logState puts a description and a divider in front of
 * that snapshot, stores it, and prints it to standard output only when printing has been switched
 * on. The static slot() formats one slot on its own and uses none of the instance state.
 */
package com.milaren.core.frame.rack;

import com.google.common.collect.EvictingQueue;
import com.milaren.core.ComponentState;
import com.milaren.core.api.Component;
import com.milaren.core.api.Role;

import java.util.Queue;
import java.util.Set;
import java.util.StringJoiner;

/**
 * This class provides state info on rack: both visualizations and text-based verbose representations.
 */
public class RackDebugInfoProvider
{
    private static final int QUEUE_LIMIT = 30;
    /**
     * Guava's EvictingQueue drops the oldest message when a new one is added to a full queue, so
     * at most QUEUE_LIMIT snapshots are kept.
     */
    private final Queue<String> msgQueue = EvictingQueue.create(QUEUE_LIMIT);
    private final Rack rack;
    private final RackController rackController;
    private final RackNavigator navigator;
    /**
     * Off by default; setPrinting is the only place that changes it.
     */
    private boolean print = false;

    public RackDebugInfoProvider(Rack rack, RackController rackController)
    {
        this.rack = rack;
        this.rackController = rackController;
        // The navigator supplies the slot order used by rackTextVisualization.
        this.navigator = new RackNavigator(rack, rackController);
    }

    void logState(String desc)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(desc);
        sb.append(":");
        sb.append(System.lineSeparator());
        sb.append("-----------------------------");
        sb.append(System.lineSeparator());
        sb.append(status());

        String msg = sb.toString();
        if(print) System.out.println(msg);
        // The snapshot is queued whether or not it was printed.
        addLog(msg);
    }

    public String getMessages()
    {
        StringBuilder sb = new StringBuilder();
        // Messages come out oldest first, one per block.
        for(String m : msgQueue)
        {
            sb.append(m).append(System.lineSeparator());
        }
        return sb.toString();
    }

    public String status()
    {
        StringBuilder sb = new StringBuilder();

        sb.append(rackTextVisualization());

        sb.append(System.lineSeparator());
        sb.append(System.lineSeparator());

        for(Rack.Column c : rack.getColumns())
        {
            sb.append(c).append(System.lineSeparator());
        }

        for(ComponentState comp : rackController.getRackComponents())
        {
            RackElement elm = rackController.getRackElement(comp);
            sb.append(elm).append(System.lineSeparator());
        }

        sb.append(rackController.getBehaviorManager());

        return sb.toString();
    }

    public void addLog(String msg)
    {
        msgQueue.add(msg);
    }


    public String rackTextVisualization()
    {
        StringBuilder sb = new StringBuilder(32);
        // Pads every slot number to the digit count of columns times rows; for example, 4 columns
        // and 5 rows give 20, so slot 3 is written as "03".
        int number_length = String.valueOf(rack.getColumnCount() * rack.getRowCount()).length();
        int count = 0;

        for(Rack.Slot s : navigator.slotIterable(Axis.X))
        {
            // Starts a new line after each getColumnCount slots, but never before the first slot.
            if(count % rack.getColumnCount() == 0 && count > 0)
            {
                sb.append(System.lineSeparator());
            }

            String state = " ";
            // "X" marks more than one occupant, "x" exactly one occupied slot, and a blank an
            // unoccupied one.
            if(s.occupationCount() > 1)
            {
                state = "X";
            }
            else if(s.isOccupied())
            {
                state = "x";
            }

            sb.append(String.format("%0" + number_length + "d", s.slotNo));
            // Square brackets mark available slots and braces mark the others; for example, an
            // available slot 7 with one occupant prints "07[x] ".
            sb.append(s.isAvailable() ? "[" : "{");
            sb.append(state);
            sb.append(s.isAvailable() ? "] " : "} ");
            count++;
        }
        return sb.toString();
    }


    public static String slot(Rack.Slot slot)
    {
        Role role = slot.getRole();
        Set<Role> occupations = slot.occupations();
        int slotNo = slot.slotNo;


        // A slot without a role gets a fixed error text instead of a description.
        if(role == null)
        {
            return "Slot(empty) - This is an error!";
        }
        else
        {
            String occ;
            if(occupations.isEmpty())
            {
                occ = " - ";
            }
            else
            {
                // The occupation text is " - " when nothing occupies the slot and "self" when the
                // slot's own role is among the occupants. Otherwise it is a parenthesised list of
                // the occupying role IDs. Component values of the occupants are then appended.
                if(occupations.contains(role))
                {
                    occ = "self";
                }
                else
                {
                    StringJoiner roleString = new StringJoiner(",", "(", ")");
                    for(Role r : occupations)
                    {
                        roleString.add(r.getID());
                    }
                    occ = roleString.toString();
                }
            }

            // Add component string
            if(!occupations.isEmpty())
            {
                StringJoiner sj = new StringJoiner(",", "(", ")");
                for(Role r : occupations)
                {
                    sj.add(r.getComponentValue().toString());
                }
                occ += sj.toString();
            }


            StringBuilder sb = new StringBuilder(32);

            // Pads only to two digits; for example, slot 5 gives "Slot05" and slot 12 gives
            // "Slot12".
            String slotNumber = slotNo < 10 ? "Slot0" + slotNo : "Slot" + slotNo;
            sb.append(slotNumber + " ");
            sb.append("(");
            sb.append("R:" + role.getID());

            Component componentValue = role.getComponentValue();
            // A null component shows as " - "; otherwise the component is wrapped in single
            // spaces.
            String componentValueLog = componentValue != null ? " " + componentValue + " " : " - ";
            sb.append(componentValueLog);

            sb.append("O:");
            sb.append(occ);
            sb.append(")");

            return sb.toString();

        }

    }

    void setPrinting(boolean print)
    {
        this.print = print;
    }
}
