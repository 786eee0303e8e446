#!/usr/bin/perl
# Stand-in for the PbO C weaver (pbo-weave-c.pl), which cannot be had: a small working weaver
# written from FensaTia's WeaverBuilder, which calls it as
#   perl pbo-weave-c.pl --output_dir=DIR SOURCE... [--inst --NAME=VALUE ...]
# For each X.pbo-c (X.pbo-cpp) it writes the woven X.c (X.cpp) into DIR and the same text as the
# hidden .X.c beside the source, one line out for each line in, plus DIR/pbo.info. Faults are
# printed as the ERROR lines that WeaverBuilder matches; then nothing is written.
use strict;
use warnings;
use File::Basename qw(fileparse);
use File::Spec;

my ($output_dir, @sources, %inst);
my $in_inst = 0;
for my $arg (@ARGV) {
    if ($arg =~ /^--output_dir=(.*)$/) { $output_dir = $1; }
    elsif ($arg eq '--inst') { $in_inst = 1; }
    elsif ($in_inst && $arg =~ /^--(\w+)=(.*)$/s) { $inst{$1} = $2; }
    else { push @sources, File::Spec->rel2abs($arg); }
}
die "usage: pbo-weave-c.pl --output_dir=DIR SOURCE... [--inst --NAME=VALUE ...]\n" unless defined $output_dir && @sources;

my %keywords = map { $_ => 1 } qw(PARAM LOG BEGIN END CHOICE);
my (@errors, %params, @param_order, %reads, %choices, @choice_order, %logs, @log_order, %lines, %blocks);

# First pass: declarations, reads, choice blocks and their alternatives, and the faults.
for my $src (@sources) {
    open(my $in, '<', $src) or die "Cannot read $src: $!\n";
    my @text = <$in>;
    close($in);
    $lines{$src} = \@text;
    my @open;
    for my $n (1 .. @text) {
        my $line = $text[$n - 1];
        if ($line =~ /^\s*##PARAM\s*\(\s*\w+\s*(?:\[[^\]]*\]|\{[^}]*\})?\s*(\w+)\s*(?:==?\s*(.*\S))?\s*\)/) {
            my ($name, $default) = ($1, $2);
            if (!defined $default) {
                push @errors, "ERROR: parameter ##$name found in $src on line $n must have a default value.";
            } elsif (my $first = $params{$name}) {
                push @errors, "ERROR: Duplicate param ##$name found in $src on line $n.  First saw ##$name in $first->{file} on line $first->{line}.";
            } else {
                $params{$name} = { file => $src, line => $n, default => $default };
                push @param_order, $name;
            }
        } elsif ($line =~ /^\s*##BEGIN\s+CHOICE\s+(\w+)\s*(?:=\s*(\w+))?/) {
            my ($name, $instance) = ($1, $2);
            my $block = { name => $name, instance => $instance, file => $src, line => $n, alternatives => [$instance] };
            if (my $first = $choices{$name}) {
                my $earlier = $first->{blocks}[0];
                if (defined $instance && !defined $earlier->{instance}) {
                    push @errors, "ERROR: choice ##$name with named instance '$instance' on line $n of source $src conflicts with choice ##$name on line $earlier->{line} of source $earlier->{file}.";
                } elsif (!defined $instance && defined $earlier->{instance}) {
                    push @errors, "ERROR: choice ##$name on line $n of source $src conflicts with choice ##$name with named instance '$earlier->{instance}' on line $earlier->{line} of source $earlier->{file}.";
                }
            } else {
                $choices{$name} = { blocks => [] };
                push @choice_order, $name;
            }
            push @{ $choices{$name}{blocks} }, $block;
            $blocks{$src}{$n} = $block;
            push @open, $block;
        } elsif ($line =~ /^\s*##CHOICE\s+(\w+)\s*(?:=\s*(\w+))?/) {
            push @{ $open[-1]{alternatives} }, $2 if @open;
        } elsif ($line =~ /^\s*##END\s+CHOICE\s+(\w+)/) {
            my $name = $1;
            next unless @open;
            my $block = pop @open;
            $block->{end} = $n;
            push @errors, "ERROR: ##BEGIN CHOICE $block->{name} on line $block->{line} does not match ##END CHOICE $name on line $n of $src."
                if $name ne $block->{name};
        } else {
            if ($line =~ /^\s*##LOG\s*\(\s*\w+\s+(\w+)\s*=/) {
                push @log_order, $1 unless $logs{$1};
                push @{ $logs{$1}{$src} }, $n;
            }
            next if $line =~ /^\s*#\s*[a-z]/;    # a preprocessor line pastes tokens with ##
            while ($line =~ /##(\w+)/g) {
                push @{ $reads{$1}{$src} }, $n unless $keywords{$1};
            }
        }
    }
    push @errors, "ERROR: ##CHOICE $_->{name} in file $src on line $_->{line} must be closed" for @open;
}
for my $name (sort keys %reads) {
    next if $params{$name};
    for my $src (sort keys %{ $reads{$name} }) {
        push @errors, "ERROR: parameter $name, used on line $_ of file $src has not been defined" for @{ $reads{$name}{$src} };
    }
}
if (@errors) {
    print "$_\n" for @errors;
    exit 1;
}

my %log_call = (bool => 'int', boolean => 'int', int => 'int', integer => 'int', float => 'float', real => 'float',
    char => 'char', character => 'char', str => 'str', string => 'str');
my %c_type = (int => 'long', float => 'double', char => 'char', str => 'const char *');

# Second pass: the woven text of each source.
for my $src (@sources) {
    my (@out, @open);
    my $n = 0;
    for my $line (@{ $lines{$src} }) {
        $n++;
        my $eol = $line =~ /(\r?\n)$/ ? $1 : '';
        my $kept = !grep { $_->{current} != $_->{selected} } @open;
        if (my $block = $blocks{$src}{$n}) {
            my @alternatives = @{ $block->{alternatives} };
            my $wanted = $inst{ $block->{name} };
            my ($index) = grep { defined $wanted && defined $alternatives[$_] && $alternatives[$_] eq $wanted } 0 .. $#alternatives;
            push @open, { block => $block, current => 0, selected => $index // 0 };
            $line = $eol;
        } elsif ($line =~ /^\s*##(?:PARAM|CHOICE|END\s+CHOICE)\b/) {
            $open[-1]{current}++ if $line =~ /^\s*##CHOICE\b/ && @open;
            pop @open if $line =~ /^\s*##END\b/ && @open && $open[-1]{block}{end} == $n;
            $line = $eol;
        } elsif (!$kept) {
            $line = $eol;
        } else {
            $line =~ s/##(\w+)/$keywords{$1} ? "##$1" : value($1)/ge unless $line =~ /^\s*#\s*[a-z]/;
            $line =~ s/^(\s*)##LOG\s*\(\s*(\w+)\s+(\w+)\s*=\s*(.*\S)\s*\).*$/$1 . log_call($2, $3, $4)/e;
        }
        push @out, $line;
    }
    my ($base, $dir, $ext) = fileparse($src, qr/\.pbo-c(?:pp)?$/);
    (my $woven_ext = $ext) =~ s/^\.pbo-/./;
    for my $target (File::Spec->catfile($output_dir, "$base$woven_ext"), File::Spec->catfile($dir, ".$base$woven_ext")) {
        open(my $out, '>', $target) or die "Cannot write $target: $!\n";
        print $out @out;
        close($out);
    }
    print "Wove $src into $output_dir/$base$woven_ext\n";
}

# pbo.info: every construct with its locations; a blank line closes every entry.
open(my $info, '>', File::Spec->catfile($output_dir, 'pbo.info')) or die "Cannot write pbo.info: $!\n";
print $info "// parameters\n";
for my $name (@param_order) {
    print $info "##$name\ndeclared:\n  $params{$name}{file}: $params{$name}{line}\naccessed:\n";
    print $info "  $_: @{ $reads{$name}{$_} }\n" for grep { $reads{$name}{$_} } @sources;
    print $info "\n";
}
print $info "// choices\n";
for my $name (@choice_order) {
    print $info "$name\ndeclared:\n";
    for my $src (@sources) {
        my @ranges = map { "$_->{line}-$_->{end}" } grep { $_->{file} eq $src } @{ $choices{$name}{blocks} };
        print $info "  $src: @ranges\n" if @ranges;
    }
    print $info "\n";
}
print $info "// logs\n";
for my $name (@log_order) {
    print $info "##$name\ndeclared:\n";
    print $info "  $_: @{ $logs{$name}{$_} }\n" for grep { $logs{$name}{$_} } @sources;
    print $info "\n";
}
close($info);
print "Wrote $output_dir/pbo.info\n";

# The statement that a ##LOG becomes: a call into opt.h that prints the name and the value.
sub log_call {
    my ($type, $name, $expression) = @_;
    my $call = $log_call{$type} // 'int';
    return "{ extern void pbo_log_$call(const char *, $c_type{$call}); pbo_log_$call(\"$name\", ($expression)); }";
}

# A parameter's value: its --inst value, else its default.
sub value {
    my ($name) = @_;
    return $inst{$name} // $params{$name}{default};
}
